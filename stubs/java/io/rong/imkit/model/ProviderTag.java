// Stand-in for io.rong.imkit.model.ProviderTag of the IM UI kit: how the kit shows the messages a
// message provider renders.
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import io.rong.imlib.model.MessageContent;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
    /** The content class the provider renders. */
    Class<? extends MessageContent> messageContent();

    /** Portrait (and name) beside the bubble in the conversation. */
    boolean showPortrait() default true;

    /** Shown centred, as a notice, instead of as a bubble on one side. */
    boolean centerInHorizontal() default false;

    /** Not shown in the conversation at all. */
    boolean hide() default false;

    /** The conversation list's summary starts with the sender's name. */
    boolean showSummaryWithName() default true;

    boolean showProgress() default true;

    boolean showReadState() default false;
}
