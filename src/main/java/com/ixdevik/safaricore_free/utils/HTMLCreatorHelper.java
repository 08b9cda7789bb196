/*
 * Builds a simple HTML journal page from a list of animals and saves it as a file.
 * createHtmlString writes a centered title, then one paragraph per animal: the kind name on the
 * left, colored by the animal's class, and its date and time floated to the right. createHTMLFile
 * calls it, creates the folder on external storage if needed, replaces any earlier journal.html
 * there and writes the page into it. Both methods are static and share only the folder and the two
 * date formats.
 */
package com.ixdevik.safaricore_free.utils;

import android.content.Context;
import android.os.Environment;

import com.ixdevik.safaricore_free.fragment.SettingsFragment;
import com.ixdevik.safaricore_free.model.Animal;
import com.ixdevik.safaricore_free.model.Bird;
import com.ixdevik.safaricore_free.model.Mammal;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HTMLCreatorHelper {

    private static final String DATA_FOLDER_NAME = "AfricanSafariguideTemp";
    /**
     * Resolved once, when the class loads, from the external storage root.
     */
    private static final File DATA_FOLDER = new File(Environment.getExternalStorageDirectory(), DATA_FOLDER_NAME);
    /**
     * Locale.US keeps date and time digits the same in any device language; this date pattern also
     * decides which entries count as the same day.
     */
    private static final SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
    private static final SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.US);

    /**
     * Entries are written in list order and never sorted, so the date shows once per run of
     * neighbouring same-day entries: days A, B, A print the full date three times. An empty list
     * gives a page with only the title.
     */
    public static String createHtmlString(Context context , List<Animal> animals){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<html>\n");
        stringBuilder.append("<head>\n");
        stringBuilder.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>");
        stringBuilder.append("</head>\n");
        stringBuilder.append("<body>\n");
        stringBuilder.append("<div style=\"width:60%; min-width:700px; margin:auto\">");
        stringBuilder.append("<br>\n");
        stringBuilder.append("<p align=\"center\"><b><font size=\"6\" face=\"Helvetica\">African Safariguide Journal</font></b></p>");
        stringBuilder.append("<br>\n");

        String date = "";
        for(int i = 0 ; i < animals.size() ; i++){
            Animal animal = animals.get(i);
            // The three branches differ only in the font color of the kind name: one color for a
            // Bird, another for a Mammal and black for any other Animal. The name is in the
            // language SettingsFragment.getLang gives for the context.
            if(animal instanceof Bird){
                stringBuilder.append("<p style=\"text-align:left; padding-left:2cm;\"><font size=\"4\" face=\"Helvetica\" color=\"#0844a4\" >")
                        .append(animal.getKindOfAnimal(SettingsFragment.getLang(context)))
                        .append("</font>");
            } else if(animal instanceof Mammal){
                stringBuilder.append("<p style=\"text-align:left; padding-left:2cm;\"><font size=\"4\" face=\"Helvetica\" color=\"#a47f51\" >")
                        .append(animal.getKindOfAnimal(SettingsFragment.getLang(context)))
                        .append("</font>");
            } else {
                stringBuilder.append("<p style=\"text-align:left; padding-left:2cm;\"><font size=\"4\" face=\"Helvetica\" color=\"black\" >")
                        .append(animal.getKindOfAnimal(SettingsFragment.getLang(context)))
                        .append("</font>");
            }
            // Only the first entry of each day shows the date; the following entries of that day
            // show only the time. For example, 10:15 and 14:30 on 03.05.2019 print "03.05.2019
            // 10:15" and then "14:30". `date` starts empty, so the first entry always gets the
            // full date. An entry without a date gets no date text.
            if(animal.getFavoriteDate() != null && !date.equals(sdfDate.format(animal.getFavoriteDate()))) {
                date = sdfDate.format(animal.getFavoriteDate());
                stringBuilder.append("<span style=\"float:right; padding-right:25px;\"><font size=\"4\" face=\"Helvetica\" color=\"#929292\" >")
                        .append(sdfDate.format(animal.getFavoriteDate())  + " " +  sdfTime.format(animal.getFavoriteDate()))
                        .append("</font></span></p>");
            } else{
                stringBuilder.append("<span style=\"float:right; padding-right:25px;\"><font size=\"4\" face=\"Helvetica\" color=\"#929292\" >")
                        .append(animal.getFavoriteDate() == null ? "" : sdfTime.format(animal.getFavoriteDate()))
                        .append("</font></span></p>");
            }

        }
        stringBuilder.append("</div>");
        stringBuilder.append("</body>\n");
        stringBuilder.append("</html>\n");
        return stringBuilder.toString();
    }

    public static File createHTMLFile(Context context , List<Animal> animals){

        // The page is built before any file work, so an exception while building it leaves an
        // earlier journal.html in place.
        String html = createHtmlString(context, animals);

        if (!DATA_FOLDER.exists()) {
            DATA_FOLDER.mkdirs();
        }
        File file = new File(DATA_FOLDER, "journal.html");
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(html.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the handle even after a failed write; a stream that
            // never opened is null and is skipped.
            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return file;
    }

}
