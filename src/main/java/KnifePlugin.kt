/*
 * Adds a `knife` extension that holds call changes. For every Android variant, it registers the
 * ASM factory over the project's own classes and its dependencies.
 */
import com.android.build.api.instrumentation.*
import com.android.build.api.variant.AndroidComponentsExtension
import knife.asm.ModifyConfig
import knife.asm.SurgeryAsmClassVisitorFactory
import org.gradle.api.*
import org.gradle.api.provider.ListProperty

/** The `knife { }` extension. */
interface KnifeExtension {
    val modifyConfigs: ListProperty<ModifyConfig>
}

/** Registers the call-rewriting ASM transform on each variant. */
class KnifePlugin : Plugin<Project> {
    override fun apply(project: Project) {
        val knife = project.extensions.create("knife", KnifeExtension::class.java)
        project.extensions.getByType(AndroidComponentsExtension::class.java).onVariants {
            // The list is read here, inside the variant callback, so it already holds what the
            // build script's knife block added.
            it.instrumentation.transformClassesWith(SurgeryAsmClassVisitorFactory::class.java, InstrumentationScope.ALL, AsmTransformParamsConfigurer(it, knife.modifyConfigs.get(), project))
        }
    }
}
