package zentera;

/**
 * One week's row of cidinfo. state: 1 locked, 2 to download, 3 on the device, 4 downloading,
 * 5 shown as in progress; percent is the download progress.
 */
public class ZenteRa {
    private int cno;
    private int state;
    private int percent;

    public ZenteRa(int cno, int state, int percent) {
        this.cno = cno;
        this.state = state;
        this.percent = percent;
    }

    public int getCno() {
        return cno;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
