/*
 * A grid row that holds only a text string and reports the Text type.
 */
package com.ixdevik.safaricore_free.list;

public class TextRow extends GridItem {

    String text;

    public TextRow(String text) {
        this.text = text;
    }

    @Override
    public Type getType() {
        return Type.Text;
    }

    public String getText() {
        return text;
    }
}
