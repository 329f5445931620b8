// Stand-in holder of the person-segmentation processor (no served package does it); see BitmapProcessor.
package processing;

import android.content.Context;

/**
 * The one processor of the app: CropLoader gets it with getProcessor(), and EraserActivity1
 * initialises it early through getInstance().initialize(context).
 */
public class ProcessorFactory {
    /**
     * Created once when the class loads, so getInstance and getProcessor never return null and
     * need no locking.
     */
    private static final ProcessorFactory INSTANCE = new ProcessorFactory();
    /**
     * Both access paths share this one processor, so the init run through initialize applies to
     * the object getProcessor returns.
     */
    private final BitmapProcessor processor = new BitmapProcessor();

    public static ProcessorFactory getInstance() {
        return INSTANCE;
    }

    public static BitmapProcessor getProcessor() {
        return INSTANCE.processor;
    }

    public boolean initialize(Context context) {
        // Returns the processor's init result as it is; a second call runs init again on the same
        // processor.
        return processor.init(context);
    }
}
