package knife.asm

import com.android.build.api.instrumentation.InstrumentationParameters
import org.gradle.api.provider.MapProperty
import org.gradle.api.provider.Property
import org.gradle.api.provider.SetProperty
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional

/** One variant's names, its configs (class -> method -> configs) and the classes to instrument. */
interface SurgeryInstrumentationParameters : InstrumentationParameters {
    @get:Input @get:Optional val buildType: Property<String>
    @get:Input @get:Optional val flavorName: Property<String>
    @get:Input val variantName: Property<String>
    @get:Input val methodConfigs: MapProperty<String, Map<String, List<ModifyConfig>>>
    @get:Input val targetClasses: SetProperty<String>
}
