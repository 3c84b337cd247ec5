package cooking.games.dount;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
