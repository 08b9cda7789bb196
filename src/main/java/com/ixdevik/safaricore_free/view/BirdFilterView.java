/*
 * Provides a bird filter panel with four rows: three size ranges, three beak lengths, three places
 * a bird was observed, and nine colors. Each toggle immediately rebuilds a BirdFilter and hands it
 * to the listener held by the FilterView superclass. Click handlers wired in init(Context) update
 * shared state: boolean flags, the positional sizes and beaks arrays, the observed string and the
 * colors list. They also restyle the pressed views and then call filter(), which turns that state
 * into four positional clause arrays. setFilter() works in reverse, clearFilter() resets
 * everything, and getLocalizedText() summarises the current choices as display text.
 */
package com.ixdevik.safaricore_free.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdevik.safaricore_free.R;
import com.ixdevik.safaricore_free.activity.MainActivity;
import com.ixdevik.safaricore_free.database.filter.BirdFilter;
import com.ixdevik.safaricore_free.database.filter.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * In the size and beak rows, the first and third options exclude each other, while the middle
 * option combines freely with either. The observed row allows at most one choice, and any number
 * of colors may be picked at once.
 */
public class BirdFilterView extends FilterView {

    /**
     * Slot 0 holds "<30", slot 1 "30-70" and slot 2 ">70" while that size is selected, and null
     * otherwise. After setFilter() the slots may hold the stored %-wrapped form, which both
     * filter() and getLocalizedText() accept.
     */
    public String sizes[];
    /**
     * Slot 0 holds "short", slot 1 "medium" and slot 2 "long", or null when that length is not
     * selected; filter() passes this array itself as the second clause.
     */
    public String beaks[];
    /**
     * One of "water", "ground" or "above ground", or null when nothing is selected; filter() wraps
     * it as a one-element clause array.
     */
    String observed = null;
    /**
     * Label text of the selected observed view; only getLocalizedText() reads it, and
     * clearFilter() and the deselecting handlers set it back to null.
     */
    String localizedObserved;
    /**
     * Parallel to beaks: each slot holds the label shown on that beak view while it is selected,
     * so the summary uses the displayed text rather than the stored keyword.
     */
    String localizedBeak[];

    TextView firstSizeTextView;
    TextView secondSizeTextView;
    TextView thirdSizeTextView;
    TextView shortBeakTextView;
    TextView mediumBeakTextView;
    TextView longBeakTextView;
    TextView observedWaterTextView;
    TextView observedGroundTextView;
    TextView observedAboveGroundTextView;

    Button applyButton;
    Button clearButton;

    ImageButton blackButton;
    ImageButton blueButton;
    ImageButton brownButton;
    ImageButton grayButton;
    ImageButton greenButton;
    ImageButton redButton;
    ImageButton violetButton;
    ImageButton whiteButton;
    ImageButton yellowButton;

    /**
     * Unit name read from MainActivity; "cm" keeps centimetre labels, and any other value switches
     * the size labels to inches.
     */
    String unit;
    /**
     * Selection flags that mirror the pressed state of each toggle: handlers flip them,
     * setFilter() sets them from a stored filter and clearFilter() resets them all to false.
     */
    boolean firstSize;
    boolean secondSize;
    boolean thirdSize;
    boolean shortBeak;
    boolean mediumBeak;
    boolean longBeak;
    boolean water;
    boolean ground;
    boolean aboveGround;
    boolean black;
    boolean blue;
    boolean brown;
    boolean gray;
    boolean green;
    boolean red;
    boolean violet;
    boolean white;
    boolean yellow;
    /**
     * Names of the selected colors in click order; unlike the arrays it is allocated in
     * init(Context), not in init(), and clearFilter() empties it in place.
     */
    List<String> colors;


    public BirdFilterView(Context context) {
        super(context);
        // Allocates the three-slot arrays that the click handlers and filter() index into.
        init();
    }

    public BirdFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BirdFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Allocates fresh null-filled arrays and clears observed. clearFilter() reuses this method, so
     * replacing the arrays rather than nulling their slots is what resets size and beak selection
     * there. localizedObserved and colors are not touched.
     */
    private void init() {
        sizes = new String[3];
        beaks = new String[3];
        observed = null;
        localizedBeak = new String[3];
    }

    /**
     * Builds four clause arrays in a fixed order: sizes at index 0, beaks at 1, observed at 2 and
     * colors at 3. setFilter() reads them back by the same positions, so the order must match in
     * both places. Nothing is built or sent when no listener is set.
     */
    protected void filter() {
        if (onFilterClickListener != null) {
            List<String[]> clauses = new ArrayList<>();
            // Slots for unselected sizes stay null, so this array always has the same length as
            // sizes.
            String sizeClauses[] = new String[sizes.length];

            for (int i = 0; i < sizes.length; i++) {
                // A bare "%" is skipped, which leaves that slot null. Values that already start
                // with "%" come from setFilter() and are kept as they are, so they are not wrapped
                // twice: "<30" becomes "%<30%", while "%<30%" stays "%<30%".
                if (sizes[i] != null && !sizes[i].equals("%")) {
                    if (!sizes[i].startsWith("%")) {
                        sizeClauses[i] = "%" + sizes[i] + "%";
                    } else {
                        sizeClauses[i] = sizes[i];
                    }
                }
            }

            clauses.add(sizeClauses);
            // Beak keywords go in unwrapped, and null slots stand for unselected lengths.
            clauses.add(beaks);
            // When no place is selected, observed is null and this yields a one-element array
            // holding null.
            clauses.add(new String[] {observed});

            // toArray copies the list into a new array, so the wrapping below leaves colors
            // unchanged; for example ["red", "blue"] becomes ["%red%", "%blue%"], and an empty
            // list gives an empty clause.
            String tempColors[] = colors.toArray(new String[colors.size()]);

            for (int i = 0; i < tempColors.length; i++) {
                // Each name gets % on both sides, the same wrapping used for sizes, and
                // setFilter() strips it again when restoring.
                tempColors[i] = "%" + tempColors[i] + "%";
            }

            clauses.add(tempColors);

            onFilterClickListener.onFilterClick(new BirdFilter(clauses));
        }
    }

    /**
     * Resets every flag and view to unselected, reallocates the arrays through init(), empties
     * colors and then calls filter(). The listener therefore receives a filter with all-null size,
     * beak and observed slots and no colors. It relies on init(Context) having already looked up
     * every view.
     */
    protected void clearFilter() {
        localizedObserved = null;
        firstSize = false;
        secondSize = false;
        thirdSize = false;
        shortBeak = false;
        mediumBeak = false;
        longBeak = false;
        water = false;
        ground = false;
        aboveGround = false;
        black = false;
        blue = false;
        brown = false;
        gray = false;
        green = false;
        red = false;
        violet = false;
        white = false;
        yellow = false;

        // Text toggles go back to a transparent background with black text, which is the
        // unselected style the handlers also use.
        firstSizeTextView.setBackgroundResource(android.R.color.transparent);
        secondSizeTextView.setBackgroundResource(android.R.color.transparent);
        thirdSizeTextView.setBackgroundResource(android.R.color.transparent);
        shortBeakTextView.setBackgroundResource(android.R.color.transparent);
        mediumBeakTextView.setBackgroundResource(android.R.color.transparent);
        longBeakTextView.setBackgroundResource(android.R.color.transparent);
        observedWaterTextView.setBackgroundResource(android.R.color.transparent);
        observedGroundTextView.setBackgroundResource(android.R.color.transparent);
        observedAboveGroundTextView.setBackgroundResource(android.R.color.transparent);

        firstSizeTextView.setTextColor(context.getResources().getColor(android.R.color.black));
        secondSizeTextView.setTextColor(context.getResources().getColor(android.R.color.black));
        thirdSizeTextView.setTextColor(context.getResources().getColor(android.R.color.black));
        shortBeakTextView.setTextColor(context.getResources().getColor(android.R.color.black));
        mediumBeakTextView.setTextColor(context.getResources().getColor(android.R.color.black));
        longBeakTextView.setTextColor(context.getResources().getColor(android.R.color.black));
        observedWaterTextView.setTextColor(context.getResources().getColor(android.R.color.black));
        observedGroundTextView.setTextColor(context.getResources().getColor(android.R.color.black));
        observedAboveGroundTextView.setTextColor(context.getResources().getColor(android.R.color.black));

        // Color buttons are reset to transparent here, whereas turning one off in its handler
        // removes the background with resource 0.
        blackButton.setBackgroundResource(android.R.color.transparent);
        blueButton.setBackgroundResource(android.R.color.transparent);
        brownButton.setBackgroundResource(android.R.color.transparent);
        grayButton.setBackgroundResource(android.R.color.transparent);
        greenButton.setBackgroundResource(android.R.color.transparent);
        redButton.setBackgroundResource(android.R.color.transparent);
        violetButton.setBackgroundResource(android.R.color.transparent);
        whiteButton.setBackgroundResource(android.R.color.transparent);
        yellowButton.setBackgroundResource(android.R.color.transparent);

        // Replaces sizes, beaks and localizedBeak with new null-filled arrays and sets observed to
        // null; colors is emptied on the next line because init() does not touch it.
        init();
        colors.clear();

        // Sends the empty filter, so the listener sees the cleared state at once.
        filter();
    }

    @Override
    protected void init(Context context) {
        this.context = context;
        // colors is created here rather than in init(), so filter() and the color handlers depend
        // on this method having run.
        colors = new ArrayList<>();

        // Inflating with this view as the parent attaches the layout's children here, so root
        // gives access to every toggle by id.
        root = (ViewGroup) View.inflate(this.context, R.layout.bird_filter, this);

        firstSizeTextView = root.findViewById(R.id.first_size);
        secondSizeTextView = root.findViewById(R.id.second_size);
        thirdSizeTextView = root.findViewById(R.id.third_size);
        shortBeakTextView = root.findViewById(R.id.short_beak);
        mediumBeakTextView = root.findViewById(R.id.medium_beak);
        longBeakTextView = root.findViewById(R.id.long_beak);
        observedWaterTextView = root.findViewById(R.id.water);
        observedGroundTextView = root.findViewById(R.id.ground);
        observedAboveGroundTextView = root.findViewById(R.id.above_ground);

        blackButton = root.findViewById(R.id.black);
        blueButton = root.findViewById(R.id.blue);
        brownButton = root.findViewById(R.id.brown);
        grayButton = root.findViewById(R.id.gray);
        greenButton = root.findViewById(R.id.green);
        redButton = root.findViewById(R.id.red);
        violetButton = root.findViewById(R.id.violet);
        whiteButton = root.findViewById(R.id.white);
        yellowButton = root.findViewById(R.id.yellow);

        // The cast throws ClassCastException for any other kind of context.
        MainActivity activity = (MainActivity) context;
        unit = activity.getUnits();

        // Only the labels change with the unit. The stored size keys stay in centimetres ("<30",
        // "30-70", ">70"), and getLocalizedText() converts them again when it builds the summary.
        if (unit.equals("cm")) {
            firstSizeTextView.setText("<30cm");
            secondSizeTextView.setText("30-70cm");
            thirdSizeTextView.setText(">70cm");
        } else {
            firstSizeTextView.setText("<" + activity.convertToInches(30));
            secondSizeTextView.setText(activity.convertToInches(30) + "-" + activity.convertToInches(70));
            thirdSizeTextView.setText(">" + activity.convertToInches(70));
        }

        // Small-size toggle. Selecting it clears the large-size flag, slot and styling, because
        // the two ranges exclude each other. Example: with sizes {null, "30-70", ">70"}, a click
        // gives {"<30", "30-70", null}.
        firstSizeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                firstSize = !firstSize;
                thirdSize = false;
                if (firstSize) {
                    sizes[0] = "<30";
                    sizes[2] = null;
                    firstSizeTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                    firstSizeTextView.setBackgroundResource(R.drawable.background_pressed);
                    thirdSizeTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    thirdSizeTextView.setBackgroundResource(android.R.color.transparent);
                } else {
                    sizes[0] = null;
                    firstSizeTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    firstSizeTextView.setBackgroundResource(android.R.color.transparent);
                }
                // Every handler ends by calling filter(), so each click is pushed to the listener
                // immediately, without waiting for the apply button.
                filter();
            }
        });

        // The middle size toggles on its own and only touches slot 1, so it can be combined with
        // either outer range.
        secondSizeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                secondSize = !secondSize;
                if (secondSize) {
                    sizes[1] = "30-70";
                    secondSizeTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                    secondSizeTextView.setBackgroundResource(R.drawable.background_pressed);
                } else {
                    sizes[1] = null;
                    secondSizeTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    secondSizeTextView.setBackgroundResource(android.R.color.transparent);
                }
                filter();
            }
        });

        // The large-size toggle mirrors the small one: selecting it clears slot 0, the small-size
        // flag and its pressed styling.
        thirdSizeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                firstSize = false;
                thirdSize = !thirdSize;
                if (thirdSize) {
                    sizes[0] = null;
                    sizes[2] = ">70";
                    thirdSizeTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                    thirdSizeTextView.setBackgroundResource(R.drawable.background_pressed);
                    firstSizeTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    firstSizeTextView.setBackgroundResource(android.R.color.transparent);
                } else {
                    sizes[2] = null;
                    thirdSizeTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    thirdSizeTextView.setBackgroundResource(android.R.color.transparent);
                }
                filter();
            }
        });

        // Short beak excludes long beak. Selecting it nulls slot 2 in both beaks and localizedBeak
        // and unstyles the long view. The localized slot takes the label's current text, so the
        // summary matches what the user sees.
        shortBeakTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shortBeak = !shortBeak;
                longBeak = false;
                if (shortBeak) {
                    beaks[0] = "short";
                    beaks[2] = null;
                    localizedBeak[0] = shortBeakTextView.getText().toString();
                    localizedBeak[2] = null;
                    shortBeakTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                    shortBeakTextView.setBackgroundResource(R.drawable.background_pressed);
                    longBeakTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    longBeakTextView.setBackgroundResource(android.R.color.transparent);
                } else {
                    beaks[0] = null;
                    localizedBeak[0] = null;
                    shortBeakTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    shortBeakTextView.setBackgroundResource(android.R.color.transparent);
                }
                filter();
            }
        });

        // Medium beak is independent and only touches slot 1 of beaks and localizedBeak.
        mediumBeakTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mediumBeak = !mediumBeak;
                if (mediumBeak) {
                    beaks[1] = "medium";
                    localizedBeak[1] = mediumBeakTextView.getText().toString();
                    mediumBeakTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                    mediumBeakTextView.setBackgroundResource(R.drawable.background_pressed);
                } else {
                    beaks[1] = null;
                    localizedBeak[1] = null;
                    mediumBeakTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    mediumBeakTextView.setBackgroundResource(android.R.color.transparent);
                }
                filter();
            }
        });

        // The long-beak toggle mirrors the short one, clearing slot 0 of both arrays when it is
        // selected.
        longBeakTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shortBeak = false;
                longBeak = !longBeak;
                if (longBeak) {
                    beaks[0] = null;
                    beaks[2] = "long";
                    localizedBeak[0] = null;
                    localizedBeak[2] = longBeakTextView.getText().toString();
                    shortBeakTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    shortBeakTextView.setBackgroundResource(android.R.color.transparent);
                    longBeakTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                    longBeakTextView.setBackgroundResource(R.drawable.background_pressed);
                } else {
                    beaks[2] = null;
                    localizedBeak[2] = null;
                    longBeakTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    longBeakTextView.setBackgroundResource(android.R.color.transparent);
                }
                filter();
            }
        });

        // The three observed toggles act like radio buttons that can also be turned off. Each
        // click clears the other two flags and their styling, so observed holds at most one
        // keyword. Clicking the selected toggle again sets observed and localizedObserved to null.
        observedWaterTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                water = !water;
                ground = false;
                aboveGround = false;
                if (water) {
                    observed = "water";
                    localizedObserved = observedWaterTextView.getText().toString();
                    observedWaterTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                    observedWaterTextView.setBackgroundResource(R.drawable.background_pressed);
                    observedGroundTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    observedGroundTextView.setBackgroundResource(android.R.color.transparent);
                    observedAboveGroundTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    observedAboveGroundTextView.setBackgroundResource(android.R.color.transparent);
                } else {
                    observed = null;
                    localizedObserved = null;
                    observedWaterTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    observedWaterTextView.setBackgroundResource(android.R.color.transparent);
                }
                filter();
            }
        });

        // Same pattern as the water toggle, storing the "ground" keyword and this view's label.
        observedGroundTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                water = false;
                ground = !ground;
                aboveGround = false;
                if (ground) {
                    observed = "ground";
                    localizedObserved = observedGroundTextView.getText().toString();
                    observedWaterTextView.setBackgroundResource(android.R.color.transparent);
                    observedWaterTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    observedGroundTextView.setBackgroundResource(R.drawable.background_pressed);
                    observedGroundTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                    observedAboveGroundTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    observedAboveGroundTextView.setBackgroundResource(android.R.color.transparent);
                } else {
                    observed = null;
                    localizedObserved = null;
                    observedGroundTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    observedGroundTextView.setBackgroundResource(android.R.color.transparent);
                }
                filter();
            }
        });

        // Same pattern again; the "above ground" keyword contains a space, and setFilter()
        // compares against it exactly.
        observedAboveGroundTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                water = false;
                ground = false;
                aboveGround = !aboveGround;
                if (aboveGround) {
                    observed = "above ground";
                    localizedObserved = observedAboveGroundTextView.getText().toString();
                    observedWaterTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    observedWaterTextView.setBackgroundResource(android.R.color.transparent);
                    observedGroundTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    observedGroundTextView.setBackgroundResource(android.R.color.transparent);
                    observedAboveGroundTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                    observedAboveGroundTextView.setBackgroundResource(R.drawable.background_pressed);
                } else {
                    observed = null;
                    localizedObserved = null;
                    observedAboveGroundTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    observedAboveGroundTextView.setBackgroundResource(android.R.color.transparent);
                }
                filter();
            }
        });

        // Colors toggle independently: selecting one adds its name to colors, and deselecting
        // removes it with List.remove(Object), which drops the first equal entry. The flag decides
        // whether a click adds or removes, so it has to stay in step with the list.
        blackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                black = !black;
                if (black) {
                    colors.add("black");
                    blackButton.setBackgroundResource(R.drawable.background_circle_pressed);
                } else {
                    colors.remove("black");
                    blackButton.setBackgroundResource(0);
                }
                filter();
            }
        });

        // Same add/remove pattern for blue; the pressed circle background marks the selection.
        blueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                blue = !blue;
                if (blue) {
                    colors.add("blue");
                    blueButton.setBackgroundResource(R.drawable.background_circle_pressed);
                } else {
                    colors.remove("blue");
                    blueButton.setBackgroundResource(0);
                }
                filter();
            }
        });

        brownButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                brown = !brown;
                if (brown) {
                    colors.add("brown");
                    brownButton.setBackgroundResource(R.drawable.background_circle_pressed);
                } else {
                    colors.remove("brown");
                    brownButton.setBackgroundResource(0);
                }
                filter();
            }
        });

        // Same pattern for gray; the name string must match the one setFilter() checks when
        // restoring.
        grayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gray = !gray;
                if (gray) {
                    colors.add("gray");
                    grayButton.setBackgroundResource(R.drawable.background_circle_pressed);
                } else {
                    colors.remove("gray");
                    grayButton.setBackgroundResource(0);
                }
                filter();
            }
        });

        greenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                green = !green;
                if (green) {
                    colors.add("green");
                    greenButton.setBackgroundResource(R.drawable.background_circle_pressed);
                } else {
                    colors.remove("green");
                    greenButton.setBackgroundResource(0);
                }
                filter();
            }
        });

        redButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                red = !red;
                if (red) {
                    colors.add("red");
                    redButton.setBackgroundResource(R.drawable.background_circle_pressed);
                } else {
                    colors.remove("red");
                    redButton.setBackgroundResource(0);
                }
                filter();
            }
        });

        // Same pattern for violet.
        violetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                violet = !violet;
                if (violet) {
                    colors.add("violet");
                    violetButton.setBackgroundResource(R.drawable.background_circle_pressed);
                }else {
                    colors.remove("violet");
                    violetButton.setBackgroundResource(0);
                }
                filter();
            }
        });

        whiteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                white = !white;
                if (white) {
                    colors.add("white");
                    whiteButton.setBackgroundResource(R.drawable.background_circle_pressed);
                } else {
                    colors.remove("white");
                    whiteButton.setBackgroundResource(0);
                }
                filter();
            }
        });

        // Same pattern for yellow, the last of the nine color buttons.
        yellowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                yellow = !yellow;
                if (yellow) {
                    colors.add("yellow");
                    yellowButton.setBackgroundResource(R.drawable.background_circle_pressed);
                } else {
                    colors.remove("yellow");
                    yellowButton.setBackgroundResource(0);
                }
                filter();
            }
        });

        // The apply and clear buttons are looked up after the toggles and only delegate to the
        // inherited apply() and clear() methods.
        applyButton = root.findViewById(R.id.apply);
        clearButton = root.findViewById(R.id.clear);

        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
    }

    @Override
    public void setFilter(Filter filter) {
        // Casting null succeeds and the check below then skips it; any other Filter subtype throws
        // ClassCastException.
        BirdFilter birdFilter = (BirdFilter) filter;

        if (birdFilter != null) {
            if (birdFilter.getClauses() != null && birdFilter.getClauses().length >= 2 && birdFilter.getClausesList() != null && !birdFilter.getClausesList().isEmpty()) {
                // sizes becomes the stored array itself, whose entries carry the % wrapping added
                // by filter().
                sizes = birdFilter.getClausesList().get(0);
                beaks = birdFilter.getClausesList().get(1);
                observed = birdFilter.getClausesList().get(2)[0];

                // Colors are stored wrapped, so removing every % turns "%red%" back into "red".
                colors = new ArrayList<>();
                for (int i = 0; i < birdFilter.getClausesList().get(3).length; i++) {
                    colors.add(birdFilter.getClausesList().get(3)[i].replace("%", ""));
                }

                if (sizes != null) {
                    for (String size : sizes) {
                        if (size != null) {
                            // Entries are compared after removing %, so "%30-70%" matches "30-70";
                            // values that match none of the three are ignored.
                            String temp = size.replace("%", "");
                            if (temp.equals("<30")) {
                                firstSize = true;
                                thirdSize = false;
                                firstSizeTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                                firstSizeTextView.setBackgroundResource(R.drawable.background_pressed);
                                thirdSizeTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                                thirdSizeTextView.setBackgroundResource(android.R.color.transparent);
                            } else if (temp.equals("30-70")) {
                                secondSize = true;
                                secondSizeTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                                secondSizeTextView.setBackgroundResource(R.drawable.background_pressed);
                            } else if (temp.equals(">70")) {
                                firstSize = false;
                                thirdSize = true;
                                firstSizeTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                                firstSizeTextView.setBackgroundResource(android.R.color.transparent);
                                thirdSizeTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                                thirdSizeTextView.setBackgroundResource(R.drawable.background_pressed);
                            }
                        }
                    }
                }

                // Beak keywords are stored unwrapped, so they are compared directly.
                if (beaks != null) {
                    for (String beak : beaks) {
                        if (beak != null) {
                            if (beak.equals("short")) {
                                shortBeak = true;
                                longBeak = false;
                                // The localized slot is refilled from the view's label, matching
                                // what the click handler would have stored.
                                localizedBeak[0] = shortBeakTextView.getText().toString();
                                shortBeakTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                                shortBeakTextView.setBackgroundResource(R.drawable.background_pressed);
                                longBeakTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                                longBeakTextView.setBackgroundResource(android.R.color.transparent);
                            } else if (beak.equals("medium")) {
                                mediumBeak = true;
                                localizedBeak[1] = mediumBeakTextView.getText().toString();
                                mediumBeakTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                                mediumBeakTextView.setBackgroundResource(R.drawable.background_pressed);
                            } else if (beak.equals("long")) {
                                shortBeak = false;
                                longBeak = true;
                                localizedBeak[2] = longBeakTextView.getText().toString();
                                shortBeakTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                                shortBeakTextView.setBackgroundResource(android.R.color.transparent);
                                longBeakTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                                longBeakTextView.setBackgroundResource(R.drawable.background_pressed);
                            }
                        }
                    }

                    // The observed keyword is restored with the same exclusive styling the click
                    // handlers apply, including the localized label.
                    if (observed != null) {
                        if (observed.equals("water")) {
                            water = true;
                            ground = false;
                            aboveGround = false;
                            localizedObserved = observedWaterTextView.getText().toString();
                            observedWaterTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                            observedWaterTextView.setBackgroundResource(R.drawable.background_pressed);
                            observedGroundTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                            observedGroundTextView.setBackgroundResource(android.R.color.transparent);
                            observedAboveGroundTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                            observedAboveGroundTextView.setBackgroundResource(android.R.color.transparent);
                        } else if (observed.equals("ground")) {
                            water = false;
                            ground = true;
                            aboveGround = false;
                            localizedObserved = observedGroundTextView.getText().toString();
                            observedWaterTextView.setBackgroundResource(android.R.color.transparent);
                            observedWaterTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                            observedGroundTextView.setBackgroundResource(R.drawable.background_pressed);
                            observedGroundTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                            observedAboveGroundTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                            observedAboveGroundTextView.setBackgroundResource(android.R.color.transparent);
                        } else if (observed.equals("above ground")) {
                            water = false;
                            ground = false;
                            aboveGround = true;
                            localizedObserved = observedAboveGroundTextView.getText().toString();
                            observedWaterTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                            observedWaterTextView.setBackgroundResource(android.R.color.transparent);
                            observedGroundTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                            observedGroundTextView.setBackgroundResource(android.R.color.transparent);
                            observedAboveGroundTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                            observedAboveGroundTextView.setBackgroundResource(R.drawable.background_pressed);
                        }
                    }

                    // Each known color name sets its flag and pressed background; names outside
                    // the nine stay in colors but have no button to show them.
                    for (String color : colors) {
                        if (color.equals("black")) {
                            black = true;
                            blackButton.setBackgroundResource(R.drawable.background_circle_pressed);
                        }
                        if (color.equals("blue")) {
                            blue = true;
                            blueButton.setBackgroundResource(R.drawable.background_circle_pressed);
                        }
                        if (color.equals("brown")) {
                            brown = true;
                            brownButton.setBackgroundResource(R.drawable.background_circle_pressed);
                        }
                        if (color.equals("gray")) {
                            gray = true;
                            grayButton.setBackgroundResource(R.drawable.background_circle_pressed);
                        }
                        if (color.equals("green")) {
                            green = true;
                            greenButton.setBackgroundResource(R.drawable.background_circle_pressed);
                        }
                        if (color.equals("red")) {
                            red = true;
                            redButton.setBackgroundResource(R.drawable.background_circle_pressed);
                        }
                        if (color.equals("violet")) {
                            violet = true;
                            violetButton.setBackgroundResource(R.drawable.background_circle_pressed);
                        }
                        if (color.equals("white")) {
                            white = true;
                            whiteButton.setBackgroundResource(R.drawable.background_circle_pressed);
                        }
                        if (color.equals("yellow")) {
                            yellow = true;
                            yellowButton.setBackgroundResource(R.drawable.background_circle_pressed);
                        }
                    }
                }
                // Sends the restored filter again: %-prefixed sizes pass through filter() without
                // being wrapped twice, while colors are wrapped afresh from their plain names.
                filter();
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller alter what the next
     * filter() sends.
     */
    public List<String> getColors() {
        return colors;
    }

    /**
     * Joins the selected sizes, beak labels and observed label with ", ", replacing the last
     * separator with a single space; colors are not included. Example in centimetres: sizes
     * {"%<30%", "%30-70%", null} and a short beak labelled "Short" give "<30cm, 30-70cm, Short ".
     * With nothing selected it returns an empty string.
     */
    public String getLocalizedText() {
        StringBuilder localizedText = new StringBuilder();
        if (sizes != null) {
            for (String size: sizes) {
                if (size != null && !size.equals("%")) {
                    size = size.replace("%", "");
                    // Sizes are added only when the context is a MainActivity, since both the unit
                    // and the inch conversion come from it.
                    if (context instanceof MainActivity) {
                        // A range such as "30-70" is split at the dash into ["30", "70"]; in the
                        // inch branch both parts must parse as integers or Integer.parseInt
                        // throws.
                        if (size.contains("-")) {
                            String[] tempSizes = size.split("-");
                            if ("cm".equals(((MainActivity)context).getUnits())) {
                                size = tempSizes[0] + "-" + tempSizes[1] + "cm";
                            } else {
                                size = ((MainActivity)context).convertToInches(Integer.parseInt(tempSizes[0])) + "-" + ((MainActivity)context).convertToInches(Integer.parseInt(tempSizes[1]));
                            }
                        } else {
                            // A bound such as "<30" keeps its first character as the comparison
                            // sign. The rest, stripped of <, > and %, must be an integer when
                            // converting to inches. In centimetres "<30" becomes "<30cm".
                            char sign = size.charAt(0);
                            size = size.replaceAll("[<>%]", "");
                            if ("cm".equals(((MainActivity)context).getUnits())) {
                                size = sign + size + "cm";
                            } else {
                                size = sign + ((MainActivity)context).convertToInches(Integer.parseInt(size));
                            }
                        }
                        localizedText.append(size);
                        localizedText.append(", ");
                    }
                }
            }
        }

        if (localizedBeak != null) {
            for (String beak: localizedBeak) {
                // localizedBeak holds label text rather than keywords; null slots are unselected
                // beaks.
                if (beak != null && !beak.equals("%")) {
                    localizedText.append(beak);
                    localizedText.append(", ");
                }
            }
        }

        // The observed label is added only when it is present and non-empty.
        if (localizedObserved != null && !localizedObserved.isEmpty()) {
            localizedText.append(localizedObserved);
            localizedText.append(", ");
        }

        String dispayString = localizedText.toString();
        // Replaces only the final separator: "<30cm, Short, " becomes "<30cm, Short ".
        if (!dispayString.isEmpty() && dispayString.endsWith(", ")) {
            dispayString = dispayString.substring(0, dispayString.lastIndexOf(", ")) + " ";
        }
        return dispayString;
    }
}
