/*
 * Empty event type with no fields, so subscribers can tell it apart only by its class.
 */
package cn.caltanex.twjrgl.ui.event;

public class PostPublishSuccessEvent {
}
