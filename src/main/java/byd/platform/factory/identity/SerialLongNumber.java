/*
 * A long serial number that carries its own lifecycle state and can be used wherever a
 * CachedObject is needed. next() derives the following number, available() is true only in
 * ready_for_use, and distribute() moves the state one step through the State enum. The super
 * constructor gets the same values, but the overridden methods read this class's own value, step,
 * forward and state fields.
 */
package byd.platform.factory.identity;

import java.util.Date;

/**
 * <p>以long值实现的序列号。</p>
 */

public class SerialLongNumber extends SerialNumber<Long>
{
    private Date produceDate = new Date();
    private Date distributeDate = null;
    private Date passDueDate = null;
    private Date recyclableDate = null;
    private State state = State.ready_for_use;
    /**
     * Read by the State transitions through owner; when it is false, cancel and to_end.proceed
     * lead to out_of_use.
     */
    private boolean recyclable = false;

    private long value = 0l;
    private long step = 1l;
    private boolean forward = true;

    /**
     * Passes the same values to SerialNumber and keeps its own copies, which next() and value()
     * read.
     */
    public SerialLongNumber(long initial, long step, boolean forward)
    {

        super(initial, step, forward);
        this.value = initial;
        this.step = step;
        this.forward = forward;
    }

    /**
     * Keeps the defaults: step 1, counting up.
     */
    public SerialLongNumber(long initial)
    {
        super(initial);
        this.value = initial;
    }

    @Override
    public Enum getState()
    {
        return state;
    }


    @Override
    public boolean available()
    {
        if (state == State.ready_for_use)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean unavailable()
    {
        return !available();
    }

    /**
     * Moves by step, up when forward and down otherwise, e.g. 5 gives 8 with step 3. Step and
     * forward are carried over unchanged.
     */
    @Override
    public SerialLongNumber next()
    {
        return new SerialLongNumber(forward ? value + step : value - step, step, forward);
    }

    /**
     * Moves one step along State, e.g. ready_for_use becomes distributed. The state's monitor is
     * held while owner is this number, so another number cannot swap in its own flag.
     */
    @Override
    public void distribute()
    {
        synchronized (state)
        {
            state.setOwner(this);
            state = state.proceed();
        }
    }

    @Override
    public SerialLongNumber ActualObject()
    {
        return this;
    }

    @Override
    public String value()
    {
        // Decimal text of the value, e.g. -3 gives "-3".
        return "" + value;
    }

    /**
     * proceed is the normal path: ready_for_use, distributed, in_use, to_end, then to_end or
     * out_of_use depending on recyclable. cancel leaves that path for recycled or out_of_use, also
     * by recyclable, and recycled.proceed returns to ready_for_use.
     */
    private enum State
    {
        /**
         * Start of the chain; proceed makes it ready_for_use, and cancel leaves it unchanged.
         */
        not_initialized
                {
                    public State proceed() {return ready_for_use;}

                    public State cancel() {return not_initialized;}
                },
        ready_for_use
                {
                    public State proceed() {return distributed;}

                    public State cancel()
                    {
                        if (owner.recyclable)
                        {
                            return recycled;
                        }
                        else
                        {
                            return out_of_use;
                        }
                    }
                },
        distributed
                {
                    public State proceed() {return in_use;}

                    public State cancel()
                    {
                        if (owner.recyclable)
                        {
                            return recycled;
                        }
                        else
                        {
                            return out_of_use;
                        }
                    }
                },
        /**
         * A recyclable number cancelled while in use goes to to_end rather than recycled.
         */
        in_use
                {
                    public State proceed() {return to_end;}

                    public State cancel()
                    {
                        if (owner.recyclable)
                        {
                            return to_end;
                        }
                        else
                        {
                            return out_of_use;
                        }
                    }
                },
        /**
         * Final for recyclable numbers, since both transitions stay here; otherwise proceed ends
         * in out_of_use.
         */
        to_end
                {
                    public State proceed()
                    {
                        if (owner.recyclable)
                        {
                            return to_end;
                        }
                        else
                        {
                            return out_of_use;
                        }
                    }

                    public State cancel() {return to_end;}
                },
        /**
         * proceed never leaves out_of_use; only cancel returns it to ready_for_use.
         */
        out_of_use
                {
                    public State proceed() {return out_of_use;}

                    public State cancel() {return ready_for_use;}
                },
        recycled
                {
                    public State proceed() {return ready_for_use;}

                    public State cancel() {return out_of_use;}
                };

        /**
         * The only writer of owner. Enum constants are single instances, so owner is shared by
         * every number in that state. It must be set, under the constant's monitor, before calling
         * a transition that reads owner.recyclable.
         */
        public void setOwner(SerialLongNumber owner)
        {
            this.owner = owner;
        }

        protected SerialLongNumber owner = null;

        /**
         * Each constant overrides both transitions, and neither changes a field.
         */
        public abstract State proceed();

        public abstract State cancel();
    }
}
