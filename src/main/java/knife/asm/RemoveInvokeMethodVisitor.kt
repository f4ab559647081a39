/*
 * Removes the method calls that a MethodAction list matches from method bytecode, and keeps the
 * operand stack balanced in their place. Calls that are not matched pass unchanged to the next
 * visitor.
 */
package knife.asm

import org.objectweb.asm.MethodVisitor
import org.objectweb.asm.Opcodes.*
import org.objectweb.asm.Type
import wing.lightRed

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
        // A null result means no action targets this owner, name and descriptor, so the call is
        // kept.
        val action = methodActions.find(owner, name, descriptor)
        if (action == null) {
            super.visitMethodInsn(opcode, owner, name, descriptor, isInterface)
        } else {
            // Matching invocation is dropped by not forwarding it to the next visitor
            asmLog(
                1,
                "RemoveInvokeMethodVisitor >> owner=[$owner], name=[$name], descriptor=[$descriptor], in [$classMethod]".lightRed
            )
            // Its arguments and receiver are popped, and zero or null is its result.
            Type.getArgumentTypes(descriptor).reversed().forEach { super.visitInsn(if (it.size == 2) POP2 else POP) }
            // The last argument sits on top of the stack, so arguments are popped in reverse
            // order. Long and double values take POP2. Non-static calls also drop the receiver
            // below the arguments.
            if (opcode != INVOKESTATIC) super.visitInsn(POP)
            val result = Type.getReturnType(descriptor).sort
            // For example, a removed call that returns a boolean or an int leaves ICONST_0, so any
            // code that reads the result still finds a value.
            if (result != Type.VOID) super.visitInsn(when (result) { Type.LONG -> LCONST_0; Type.FLOAT -> FCONST_0; Type.DOUBLE -> DCONST_0; Type.OBJECT, Type.ARRAY -> ACONST_NULL; else -> ICONST_0 })
        }
    }
}
