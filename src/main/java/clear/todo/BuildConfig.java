package clear.todo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
