// Stand-in for the Android Gradle plugin, which can't run here: one proxy plays all its parts.
import com.android.build.api.instrumentation.*
import com.android.build.api.variant.*
import knife.asm.SurgeryInstrumentationParameters
import org.gradle.testfixtures.ProjectBuilder
import org.objectweb.asm.*
import java.io.File
import java.lang.reflect.Proxy
import kotlin.system.exitProcess

/** Applies dir's build.gradle, rewrites its classes and returns the variant's parameters. */
fun runKnife(dir: File): SurgeryInstrumentationParameters {
    val project = ProjectBuilder.builder().withProjectDir(dir).build()
    // Argument arrays of the recorded calls, in order: onVariants first, then transformClassesWith
    // (factory class, scope, parameter callback).
    val kept = mutableListOf<Array<Any?>>()
    // This is what getClassName returns; it is updated for each file before the instrumentable
    // check.
    var className = ""
    val types = listOf(AndroidComponentsExtension::class, VariantSelector::class, Variant::class, Instrumentation::class, ClassContext::class, ClassData::class)
    // Every unlisted method returns the proxy itself, so chains such as selector().all(),
    // instrumentation and currentClassData stay on it.
    val android = Proxy.newProxyInstance(project.javaClass.classLoader, types.map { it.java }.toTypedArray()) { p, m, a ->
        when (m.name) {
            "onVariants", "transformClassesWith" -> kept.add(a)
            "getName", "getBuildType" -> "debug"
            "getFlavorName" -> ""
            "getClassName" -> className
            else -> p
        }
    }
    project.extensions.add("androidComponents", android)
    // Applying the script only records the plugin's variant callback. It sits at index 1 because
    // index 0 holds the default selector.
    project.apply(mapOf("from" to "build.gradle"))
    (kept[0][1] as (Variant) -> Unit)(android as Variant)
    val params = project.objects.newInstance(SurgeryInstrumentationParameters::class.java)
    (kept[1][2] as (SurgeryInstrumentationParameters) -> Unit)(params)
    val factory = project.objects.newInstance(kept[1][0] as Class<AsmClassVisitorFactory<SurgeryInstrumentationParameters>>)
    factory.parameters.set(params)
    factory.instrumentationContext.apiVersion.set(Opcodes.ASM9)
    for (file in dir.walk().filter { it.extension == "class" }) {
        val reader = ClassReader(file.readBytes())
        // ASM gives slash-separated internal names; converting to dots matches the target names
        // from the configs.
        className = reader.className.replace('/', '.')
        if (!factory.isInstrumentable(android as ClassData)) continue
        // Stack map frames are rebuilt for the rewritten methods instead of reusing the old ones.
        val writer = ClassWriter(ClassWriter.COMPUTE_FRAMES)
        reader.accept(factory.createClassVisitor(android as ClassContext, writer), 0)
        // Overwrites the class file in place, which the tests then read back.
        file.writeBytes(writer.toByteArray())
    }
    return params
}

fun main(args: Array<String>) {
    runKnife(File(args[0]))
    exitProcess(0)
}
