package cn.lanbedor.xhzjcpub;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
