/*
 * Mutable holder pairing a text label with an integer count; they start as null and zero until
 * set.
 */
package app.protocol;

public class LabelCounter {

    private String label;
    private int count;

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
