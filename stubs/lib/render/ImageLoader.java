// Stand-in for the markdown library's render.ImageLoader: renders markdown into a TextView as styled text
// (org.commonmark parses it and renders HTML, android.text.Html turns that into spans).
package render;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import image.ImageConfigHelper;

public class ImageLoader {

    /** Text views each context has rendered into, until ActivityCleaner releases them. */
    private static final Map<Context, List<TextView>> HELD = new WeakHashMap<>();

    private final Context context;
    private final ImageConfigHelper.Config config;

    private ImageLoader(Context context, ImageConfigHelper.Config config) {
        this.context = context;
        this.config = config;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private ImageConfigHelper.Config config;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(ImageConfigHelper.Config config) {
            this.config = config;
            return this;
        }

        public ImageLoader build() {
            return new ImageLoader(context, config == null ? ImageConfigHelper.getConfig(context) : config);
        }
    }

    /** Shows markdown in textView: headings, emphasis, lists and paragraphs as styled text. */
    public void display(TextView textView, String markdown) {
        Node document = Parser.builder().build().parse(markdown == null ? "" : markdown);
        String html = HtmlRenderer.builder().build().render(document);
        textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        synchronized (HELD) {
            List<TextView> views = HELD.get(context);
            if (views == null) {
                views = new ArrayList<>();
                HELD.put(context, views);
            }
            views.add(textView);
        }
    }

    /** Forgets everything held for context. */
    public static void release(Context context) {
        synchronized (HELD) {
            HELD.remove(context);
        }
    }
}
