// Stand-in for the markdown library's image.ImageConfigHelper: gives the loader configuration for a context.
package image;

import android.content.Context;

public class ImageConfigHelper {

    /** What the loader is configured with: the context whose views it renders into. */
    public static class Config {
        private final Context context;

        public Config(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }
    }

    public static Config getConfig(Context context) {
        return new Config(context);
    }
}
