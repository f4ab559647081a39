import com.android.build.api.variant.Variant
import knife.asm.ModifyConfig
import org.gradle.api.Project
import wing.log

/** Logs one line for each config of one method. */
internal class MethodConfigLogger(
    private val project: Project,
    private val variant: Variant,
) : (String, List<ModifyConfig>) -> Unit {

    override fun invoke(methodName: String, configs: List<ModifyConfig>) = configs.forEach {
        project.log("knife > tryAsmTransform:${variant.name} $methodName -> ${it.methodAction}")
    }
}
