/*
 * A long serial number that serves ObjectCache as a CachedObject and carries a simple state flag.
 * It starts in ready_for_use, counts as available only then, and distribute() marks it
 * distributed. next() builds the following number from step and direction, and toString() reports
 * the state name.
 */
package byd.platform.factory.identity;

import byd.platform.cache.CachedObject;

import java.util.Date;

/**
 * <p>序列号实现。</p>
 *
 */

public class SerialNumber<T extends Number> implements CachedObject<SerialNumber>
{
    private long value = 0l;
    private long step = 1l;
    private boolean forward = true;

    private long minValue = 0l;
    private long maxValue = Long.MAX_VALUE;
    private long length = 10l;
    private boolean usePlaceHolder = false;
    private char placeHolder = '0';

    private Date produceDate = new Date();
    private Date distributeDate = null;
    private Date recyclableDate = null;
    private State state = State.ready_for_use;

    private boolean recyclable = false;

    private String verifyCode = "";

    /**
     * A null t keeps value 0.
     */
    public SerialNumber(T t)
    {
        if (t != null)
        {
            value = t.longValue();
        }
    }

    public SerialNumber(long initial, long step, boolean forward)
    {
        value = initial;
        this.step = step;
        this.forward = forward;
    }

    /**
     * Keeps the defaults: step 1, counting up.
     */
    public SerialNumber(long initValue)
    {

        this.value = initValue;
    }

    public Enum getState()
    {
        return state;
    }


    public boolean available()
    {
        if (state == State.ready_for_use)
        {
            return true;
        }
        return false;
    }

    public boolean unavailable()
    {
        return !available();
    }

    /**
     * New instance moved by step (down when not forward) in ready_for_use; ObjectCache fills slots
     * this way, e.g. 7 gives 8, then 9.
     */
    @Override
    public SerialNumber next()
    {
        return new SerialNumber(forward ? value + step : value - step, step, forward);
    }

    @Override
    public void distribute()
    {
        // Unconditional, so a second call leaves it distributed; no method here returns it to
        // ready_for_use.
        state = State.distributed;
    }

    @Override
    public SerialNumber ActualObject()
    {
        return this;
    }

    @Override
    public String value()
    {
        return "" + value;
    }

    @Override
    public String toString()
    {
        return state.toString();
    }

    /**
     * This class's code only ever sets ready_for_use and distributed.
     */
    protected enum State
    {
        not_initialized, ready_for_use, distributed, in_use, to_end, out_of_use, recycled
    }
}
