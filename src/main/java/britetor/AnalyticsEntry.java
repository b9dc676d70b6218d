/*
 * Holds the label, text and score for one analytics row.
 */
package britetor;

public final class AnalyticsEntry {
    public String label;
    public int score;
    public String text;
    
    public AnalyticsEntry(){}
}
