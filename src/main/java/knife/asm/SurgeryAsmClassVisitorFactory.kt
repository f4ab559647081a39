/*
 * Chooses which classes to rewrite. For each configured method, it wraps that method's visitor in
 * call-changing visitors. Class lookups use the dotted names kept in the parameters. Methods are
 * matched by name alone, so every overload of a configured name gets the same actions.
 */
package knife.asm

import com.android.build.api.instrumentation.*
import org.objectweb.asm.*

/** Wraps each configured method of a target class in the remove and redirect visitors. */
abstract class SurgeryAsmClassVisitorFactory : AsmClassVisitorFactory<SurgeryInstrumentationParameters> {

    override fun isInstrumentable(classData: ClassData) = classData.className in parameters.get().targetClasses.get()

    override fun createClassVisitor(classContext: ClassContext, nextClassVisitor: ClassVisitor): ClassVisitor {
        val className = classContext.currentClassData.className
        val methodConfigs = parameters.get().methodConfigs.get()[className].orEmpty()
        val api = instrumentationContext.apiVersion.get()
        return object : ClassVisitor(api, nextClassVisitor) {
            override fun visitMethod(access: Int, name: String, descriptor: String?, signature: String?, exceptions: Array<out String>?): MethodVisitor =
                super.visitMethod(access, name, descriptor, signature, exceptions).let { next ->
                    val (change, remove) = (methodConfigs[name] ?: return next).map { it.methodAction }.partition { it.toNewClass != null }
                    // Removal actions go to the outer visitor, which sees each instruction first.
                    // Actions with a toNewClass go to the inner one. Both visitors get a label
                    // such as Sample#toString.
                    RemoveInvokeMethodVisitor("$className#$name", remove, api, ChangeInvokeOwnerMethodVisitor("$className#$name", change, api, next))
                }
        }
    }
}
