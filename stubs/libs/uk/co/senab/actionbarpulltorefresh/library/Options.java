/* Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh), which is not served:
 * the header layout shown while refreshing and the pull distance (a fraction of the layout height). */
package uk.co.senab.actionbarpulltorefresh.library;

public final class Options {

    /**
     * Defaults to 0 (no header), where the library defaults to its own header layout.
     */
    int headerLayout;
    float scrollDistance = 0.5f;

    private Options() {
    }

    public static Builder create() {
        return new Builder();
    }

    public static final class Builder {
        private final Options options = new Options();

        private Builder() {
        }

        public Builder headerLayout(int layoutRes) {
            options.headerLayout = layoutRes;
            return this;
        }

        public Builder scrollDistance(float distance) {
            options.scrollDistance = distance;
            return this;
        }

        public Options build() {
            return options;
        }
    }
}
