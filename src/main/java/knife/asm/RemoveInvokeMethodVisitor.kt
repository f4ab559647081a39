package knife.asm

import org.objectweb.asm.MethodVisitor
import wing.getLightRed

/**
 * Wraps another MethodVisitor and drops each method call that matches one of methodActions;
 * classMethod is used only to name the enclosing method in the log line.
 */
class RemoveInvokeMethodVisitor(
    private val classMethod: String,
    private val methodActions: List<MethodAction>,
    apiVersion: Int,
    nextVisitor: MethodVisitor,
) : MethodVisitor(apiVersion, nextVisitor) {

    override fun visitMethodInsn(
        opcode: Int,
        owner: String,
        name: String?,
        descriptor: String?,
        isInterface: Boolean
    ) {
        val action = methodActions.find(owner, name, descriptor)
        // Calls with no matching action pass through unchanged to the next visitor.
        if (action == null) {
            super.visitMethodInsn(opcode, owner, name, descriptor, isInterface)
        } else {
            // Matching invocation is dropped by not forwarding it to the next visitor
            asmLog(
                1,
                "RemoveInvokeMethodVisitor >> owner=[$owner], name=[$name], descriptor=[$descriptor], in [$classMethod]".getLightRed()
            )
        }
    }
}
