// Rewrites a library jar built on the old support library (android.support.*) to androidx, with the
// served jetifier-processor, which has no command line of its own. tools/android-resources.sh runs it
// on the classes.jar of the AARs it names before unpacking them.
// usage: java -cp <jetifier-processor class path> tools/Jetify.java <in.jar> <out.jar>

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.util.Set;

public class Jetify
{
    public static void main(String[] args)
    {
        // not reversed, not the support library itself, fall back for unknown types, no ambiguous
        // packages, keep signatures, no data binding, the entries' times kept
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                                                                   false, false, true, false, false, null,
                                                                   TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        // written even when nothing needed rewriting; not skipped for holding androidx references
        processor.transform2(Set.of(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
