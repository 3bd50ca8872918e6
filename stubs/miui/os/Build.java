package miui.os;

/**
 * Stand-in for the phone system's miui.os.Build: which edition of the system runs. This is the
 * home (mainland) edition, so both flags are false.
 */
public class Build {
    /** True on the edition sold outside the home market. */
    public static final boolean IS_GLOBAL_BUILD = false;
    /** Same meaning as IS_GLOBAL_BUILD. */
    public static final boolean IS_INTERNATIONAL_BUILD = false;
}
