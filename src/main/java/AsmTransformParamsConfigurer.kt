/*
 * Fills one variant's instrumentation parameters: variant identity, then modify configs nested by
 * target class and method name, logged per class between two banner lines, then the set of target
 * classes. MethodConfigLogger is the per-method callback of that logging loop.
 */
import com.android.build.api.variant.Variant
import knife.asm.ModifyConfig
import knife.asm.SurgeryInstrumentationParameters
import org.gradle.api.Project
import wing.log
import wing.red

internal class AsmTransformParamsConfigurer(
    private val variant: Variant,
    private val modifyConfigs: List<ModifyConfig>,
    private val project: Project,
) : (SurgeryInstrumentationParameters) -> Unit {

    override fun invoke(
        params: SurgeryInstrumentationParameters
    ) {
        params.buildType.set(variant.buildType)
        params.flavorName.set(variant.flavorName)
        params.variantName.set(variant.name)
        // class name -> method name -> configs for that method
        val methodConfigsMap: Map<String, Map<String, List<ModifyConfig>>> = modifyConfigs.groupBy { it.targetMethod.fullClass }.mapValues { it.value.groupBy { it.targetMethod.methodName } }

        // Logging only; the params are set after the loop, so output order follows groupBy's
        // first-seen class order.
        methodConfigsMap.forEach { (className, methodConfigs) ->
            project.log("knife > tryAsmTransform:${variant.name} \uD83D\uDC47\uD83D\uDC47\uD83D\uDC47\uD83D\uDC47\uD83D\uDC47\uD83D\uDC47\uD83D\uDC47\uD83D\uDC47\uD83D\uDC47\uD83D\uDC47 $className \uD83D\uDC47\uD83D\uDC47\uD83D\uDC47\uD83D\uDC47\uD83D\uDC47\uD83D\uDC47\uD83D\uDC47\uD83D\uDC47\uD83D\uDC47\uD83D\uDC47".red)
            methodConfigs.forEach(MethodConfigLogger(project, variant))
            project.log("knife > tryAsmTransform:${variant.name} \uD83D\uDC46\uD83D\uDC46\uD83D\uDC46\uD83D\uDC46\uD83D\uDC46\uD83D\uDC46\uD83D\uDC46\uD83D\uDC46\uD83D\uDC46\uD83D\uDC46 $className \uD83D\uDC46\uD83D\uDC46\uD83D\uDC46\uD83D\uDC46\uD83D\uDC46\uD83D\uDC46\uD83D\uDC46\uD83D\uDC46\uD83D\uDC46\uD83D\uDC46 ".red)
        }
        params.methodConfigs.set(methodConfigsMap)
        // Duplicates collapse; for example, two configs on class a/B yield one entry, so this set
        // holds the same keys as methodConfigsMap.
        params.targetClasses.set(modifyConfigs.map { it.targetMethod.fullClass }.toSet())
    }
}

/** Logs a line for each config of one method. */
internal class MethodConfigLogger(private val project: Project, private val variant: Variant) : (String, List<ModifyConfig>) -> Unit {
    /**
     * Each config yields one line with its methodAction, so a method with three configs logs three
     * lines.
     */
    override fun invoke(method: String, configs: List<ModifyConfig>) =
        configs.forEach { project.log("knife > tryAsmTransform:${variant.name} $method -> ${it.methodAction}") }
}
