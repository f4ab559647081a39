package knife.asm

import org.objectweb.asm.Handle
import org.objectweb.asm.MethodVisitor
import org.objectweb.asm.Opcodes
import wing.purple

/**
 * Redirects matching method calls to a static method on the action's new class, keeping the name.
 */
class ChangeInvokeOwnerMethodVisitor(
    private val classMethod: String,
    private val methodActions: List<MethodAction>,
    apiVersion: Int, nextVisitor: MethodVisitor
) : MethodVisitor(apiVersion, nextVisitor) {
    override fun visitMethodInsn(
        opcode: Int,
        owner: String,
        name: String?,
        descriptor: String,
        isInterface: Boolean
    ) {
        val methodAction = methodActions.find(owner, name, descriptor)
        if (methodAction == null) {
            super.visitMethodInsn(opcode, owner, name, descriptor, isInterface)
        } else {
            asmLog(1, "ChangeInvokeOwnerMethodVisitor >> owner=[$owner], name=[$name], descriptor=[$descriptor], to [${methodAction.toNewClass}]".purple)
            // For an instance call, the descriptor gains the old owner as first parameter, e.g.
            // "(I)V" on owner a/B becomes "(La/B;I)V", since the receiver is already on the stack.
            if (opcode != Opcodes.INVOKESTATIC) {
                // instance call becomes a static call taking the receiver as first argument
                super.visitMethodInsn(
                    Opcodes.INVOKESTATIC,
                    methodAction.toNewClass,
                    name,
                    "(L${owner};${descriptor.substring(1)}",
                    false
                )
            } else {
                // A static call keeps its descriptor.
                super.visitMethodInsn(
                    Opcodes.INVOKESTATIC,
                    methodAction.toNewClass,
                    name,
                    descriptor,
                    false
                )
            }
        }

    }

    /**
     * Passes through unchanged; calls made via invokedynamic are never redirected.
     */
    override fun visitInvokeDynamicInsn(
        name: String?, descriptor: String?,
        bootstrapMethodHandle: Handle?, vararg bootstrapMethodArguments: Any?
    ) {
        super.visitInvokeDynamicInsn(
            name, descriptor,
            bootstrapMethodHandle, *bootstrapMethodArguments
        )
    }
}
