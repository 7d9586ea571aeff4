package byd.platform.events;

/**
 * <p>事件（{@link EventInfo}）的处理句柄（handler），该类所有实现类均应按照事件体形式处理。</p>
 *
 */

public interface Handler
{
}
