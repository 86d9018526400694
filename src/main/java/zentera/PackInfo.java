package zentera;

/**
 * What a week is: free (1) or paid (0), and for each of its five lessons whether it ships in the
 * app (1) or is downloaded (0).
 */
public class PackInfo {
    private int isfree;
    private int[] prepack;

    public PackInfo(int isfree, int[] prepack) {
        this.isfree = isfree;
        this.prepack = prepack;
    }

    public int getIsfree() {
        return isfree;
    }

    public int[] getPrepack() {
        return prepack;
    }
}
