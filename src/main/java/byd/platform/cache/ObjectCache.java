/*
 * Keeps a ring of pre-built CachedObject items that a daemon generator thread refills while
 * callers take them one at a time. Consumers move cursor around the ring and hand out each slot
 * that is still available. The generator keeps lastUpdateCursor on the newest slot and replaces
 * used slots after it with next() of the newest item, so the values form one chain. The two sides
 * meet through keepUp and two Lock signals: lessSignal wakes the generator and moreSignal wakes
 * waiting consumers. Each slot has its own monitor in locks, which is held while that slot is
 * checked or replaced.
 */
package byd.platform.cache;

/**
 * <p>用于生成并缓存{@link CachedObject 对象}实例的生成器。</p>
 * <p>采用生产者<->消费者模式：后台线程预先生成实例，调用者从队列中取用。</p>
 *
 */

public class ObjectCache<T extends CachedObject>
{
    /**
     * Slot the next getInstance call tries first; it wraps to 0 past the end of idQueue0.
     */
    private volatile int cursor = 0;
    private Lock cursorLock = new Lock();
    /**
     * Index of the newest filled slot; after construction only fullfill writes it, under the slot
     * monitors and lastUpdateCursorLock.
     */
    private volatile int lastUpdateCursor = 0;
    private volatile Lock lastUpdateCursorLock = new Lock();
    /**
     * moreSignal is posted by the generator and waited on by consumers; lessSignal runs the other
     * way, from consumers to the generator.
     */
    private Lock moreSignal = new Lock();
    private Lock lessSignal = new Lock();
    private Lock forward = new Lock();

    private Thread generator = new Thread(new Generator());

    /**
     * One monitor per slot, index-matched with idQueue0; the constructor replaces these 20-slot
     * defaults with arrays of the requested capacity.
     */
    private volatile Object[] locks = new Object[20];
    private volatile CachedObject<T>[] idQueue0 = new CachedObject[20];
    private volatile CachedObject<T>[] idQueue1 = new CachedObject[20];

    /**
     * True once fullfill finds the slot after the newest one still available, meaning the ring is
     * full; consumers step forward only while it is set, and cursorForward clears it when cursor
     * lands on lastUpdateCursor.
     */
    private volatile boolean keepUp = false;

    private static final double thresholdPresent = 0.75;
    /**
     * Attempt count in getInstance past which the generator is nudged, e.g. capacity 20 gives
     * (int)(20 * 0.75) = 15.
     */
    private int threshold = 0;

    private volatile CachedObject<T>[][] modeQueues = new CachedObject[2][];
    /**
     * Static, so every ObjectCache in the JVM shares this queue choice.
     */
    private static int queueIndex = 0;

    /**
     * Builds every slot up front by chaining next() from initialID, e.g. capacity 3 from a
     * SerialNumber 7 with step 1 gives 7, 8, 9, so the newest slot starts at capacity - 1.
     */
    public ObjectCache(int capacity, CachedObject<T> initialID)
    {
        if (capacity <= 0)
        {
            throw new RuntimeException("ID缓存容量值设置须大于0！");
        }
        if (initialID == null)
        {
            throw new RuntimeException("必须设置id的初始信息！");
        }

        idQueue0 = new CachedObject[capacity];
        idQueue0[0] = initialID;
        locks = new Object[capacity];
        locks[0] = new Object();

        for (int i = 1; i < idQueue0.length; i++)
        {
            idQueue0[i] = idQueue0[i - 1].next();
            locks[i] = new Object();
        }
        lastUpdateCursor = idQueue0.length - 1;
        modeQueues[0] = idQueue0;
        modeQueues[1] = idQueue1;
        threshold = (int) (capacity * thresholdPresent);

        // Daemon, so the generator does not keep the JVM alive; it starts only after the ring and
        // threshold are set.
        generator.setDaemon(true);
        generator.setPriority(Thread.MAX_PRIORITY);
        generator.start();
    }

    public ObjectCache(T initialID)
    {
        this(20, initialID);
    }

    /**
     * <p>提供一个新的实例供调用者请求使用。</p>
     *
     * @return 一个新的实例
     */
    public T getInstance()
    {
        int i = 0;
        CachedObject<T>[] idQueue = modeQueues[queueIndex];
        T id = null;
        boolean _forward = true;

        while (_forward)
        {
            i++;
            // After threshold misses, wake the generator so it refills the slots behind the
            // cursor.
            if (i > threshold)
            {
                lessSignal.notifying();
            }
            // Once this call has tried as many slots as the ring holds, wait for the generator in
            // 1s steps; the wait repeats only while each step runs its full second and the slot at
            // cursor is still unavailable, so a notify or an available slot ends it.
            if (i >= idQueue.length)
            {
                lessSignal.notifying();
                long before;
                do
                {
                    before = System.currentTimeMillis();
                    moreSignal.waiting(1000);
                }
                while ((System.currentTimeMillis() - before) >= 1000 && (!idQueue[cursor].available()));

            }

            // cursorLock orders the consumers, and the slot monitor stops fullfill from replacing
            // the slot while it is checked and handed out; a taken slot is skipped, and the cursor
            // advances either way.
            synchronized (cursorLock)
            {
                synchronized (locks[cursor])
                {
                    if (!idQueue[cursor].unavailable())
                    {
                        idQueue[cursor].distribute();
                        _forward = false;
                        id = idQueue[cursor].ActualObject();
                    }
                }
                // Runs while cursorLock is still held, so other consumers block here whenever
                // cursorForward waits for the generator.
                cursorForward();
            }
        }
        return id;
    }

    /**
     * 让指针前推一位（循环靠拢）
     */
    private void cursorForward()
    {
        // Until the generator reports a full ring, keep waking it and poll moreSignal every 10ms.
        while (!keepUp)
        { // todo 这里的提醒不一定要无限制进行，可以做成有限次数程序不满意，自己去检查。
            // 补满出现问题，让程序（线程）留着做其他的事情，而没有必要跟着困死
            lessSignal.notifyingAll();
            moreSignal.waiting(10);
        }
        // Steps one slot with wrap-around, and landing on the newest slot clears keepUp. E.g. with
        // 20 slots and newest 19, handing out slot 18 moves cursor to 19, and the next step waits
        // for a refill.
        synchronized (cursorLock)
        {
            synchronized (lastUpdateCursorLock)
            {
                int temp = cursor + 1;
                cursor = temp >= idQueue0.length ? 0 : temp;
                if (cursor == lastUpdateCursor)
                {
                    keepUp = false;
                }
            }
        }
    }

    /**
     * Wrap-around increment that changes no state, e.g. (19, 20) gives 0 and (4, 20) gives 5.
     */
    private int cursorForward(int _cursor, int length)
    {
        return ++_cursor >= length ? 0 : _cursor;
    }

    /**
     * Prints both cursors, then each slot's value with its toString, which for SerialNumber is the
     * state name.
     */
    private void log()
    {
        System.out.println("cursor:" + cursor + " update: " + lastUpdateCursor);
        for (CachedObject id : idQueue0)
        {
            System.out.println("id: " + id.value() + " state: " + id.toString());
        }
    }

    /**
     * <p>缓存池实例派生类。</p>
     */
    private class Generator implements Runnable
    {
        Object newItemCursorLock = new Object();
        /**
         * Counts fullfill calls in a row that found keepUp already set; from four on, run waits on
         * lessSignal with no timeout.
         */
        int nothingDoneTimes = 0;
        long lastRunTime = 0;
        /**
         * Counts passes in a row that began less than 1s after the previous one, using
         * lastRunTime; a slower pass resets it to 0.
         */
        int executeDense = 0;

        /**
         * Fills, wakes waiting consumers, then sleeps on lessSignal. The sleep is up to 1s while
         * passes still do work, and unbounded after four idle passes. The loop ends once either
         * signal records an interrupt of the generator thread.
         */
        public void run()
        {
            lastRunTime = System.currentTimeMillis();

            do
            {

                 fullfill();
                moreSignal.notifyingAll();

                long now = System.currentTimeMillis();
                if ((now - lastRunTime) < 1000)
                {
                    executeDense++;
                }
                else
                {
                    executeDense = 0;
                }
                lastRunTime = now;
                if (executeDense > 5)
                {
                }

                if (nothingDoneTimes < 4)
                {
                    lessSignal.waiting(1000);
                }
                else
                {
                    lessSignal.waiting();
                }
            }
            while (!lessSignal.Interrupted && !moreSignal.Interrupted);

        }

        /**
         * Starting after the newest slot, replaces each slot that is no longer available with
         * next() of the newest item, moves lastUpdateCursor onto it and posts moreSignal. It stops
         * at the first slot still available and sets keepUp. Locks are taken as newest slot, next
         * slot, then lastUpdateCursorLock.
         */
        private void fullfill()
        {
            int i = 0;

            while (!keepUp)
            {
                i++;
                synchronized (locks[lastUpdateCursor])
                {
                    int _lastUpdateCursor = lastUpdateCursor;
                    int _cursor = _lastUpdateCursor + 1 == idQueue0.length ? 0 : _lastUpdateCursor + 1;
                    synchronized (locks[_cursor])
                    {
                        synchronized (lastUpdateCursorLock)
                        {
                            if (!idQueue0[_cursor].available())
                            {
                                idQueue0[_cursor] = idQueue0[_lastUpdateCursor].next();

                                lastUpdateCursor = _cursor;
                                moreSignal.notifying();
                            }
                            else
                            {
                                keepUp = true;
                                break;
                            }
                        }
                    }
                }
            }
            // i stays 0 only when keepUp was already set on entry; a pass that just finds the ring
            // full still counts as work.
            if (i == 0)
            {
                nothingDoneTimes++;
            }
            else
            {
                nothingDoneTimes = 0;
            }
        }

        /**
         * <p>把队列扩容为原来的两倍。</p>
         */
        private void extendQueue()
        {
            // Doubles the ring: old entries move up by addLen, slots 0 to addLen - 1 get new items
            // chained by next() from old slot 0, and cursor moves to addLen. E.g. 20 slots become
            // 40, with the old items at 20..39 and cursor at 20.
            int oldLength = idQueue0.length;
            int newLength = idQueue0.length * 2;
            // From 1073741823 slots on, the new length is capped at Integer.MAX_VALUE instead of
            // being doubled.
            if (oldLength >= 1073741823)
            {
                newLength = Integer.MAX_VALUE;
                if (newLength - oldLength < 10)
                {
                    queueIndex = 2;
                }
            }
            else
            {
                newLength = oldLength * 2;
            }

            int addLen = newLength - oldLength;
            CachedObject<T>[] tempQueue = new CachedObject[newLength];
            Object[] lockQueue = new Object[newLength];

            int oldestPos = 0, newestPos = 0;

            System.arraycopy(idQueue0, 0, tempQueue, 0, newestPos + 1);
            System.arraycopy(locks, 0, lockQueue, 0, newestPos + 1);

            System.arraycopy(idQueue0, oldestPos, tempQueue, oldestPos + addLen, oldLength - oldestPos);
            System.arraycopy(locks, oldestPos, lockQueue, oldestPos + addLen, oldLength - oldestPos);

            CachedObject<T> currentItem = idQueue0[newestPos];
            for (int i = oldestPos; i < addLen; i++)
            {
                tempQueue[i] = currentItem.next();
                lockQueue[i] = new Object();

                currentItem = tempQueue[i];
            }

            int newCursor = oldestPos + addLen;

            newCursor = newCursor >= tempQueue.length ? newCursor - tempQueue.length : newCursor;
            // cursor is set under cursorLock first; then both new arrays are published under the
            // Generator's own monitor.
            synchronized (this)
            {
                synchronized (cursorLock)
                {
                    cursor = newCursor;
                    System.out.println("newCursor: " + newCursor);
                }
                idQueue0 = tempQueue;
                locks = lockQueue;
            }
        }
    }

    /**
     * Advances cursor by one each time forward is signalled, first waiting while cursor sits on
     * the newest slot and the ring is not yet refilled. keepUp ends true only when the step lands
     * on lastUpdateCursor, and cursorLock is notified afterwards.
     */
    private class CursorForward implements Runnable
    {
        public void run()
        {
            while (true)
            {
                forward.waiting();

                while (cursor == lastUpdateCursor && !keepUp)
                {
                    //todo 这里的提醒不一定要无限制进行，可以做成有限次数程序不满意，自己去检查。补满出现问题，让程序（线程）留着做其他的事情，而没有必要跟着困死
                    lessSignal.notifyingAll();
                    moreSignal.waiting(10);
                }

                synchronized (cursorLock)
                {
                    int temp = cursor + 1;
                    cursor = temp >= idQueue0.length ? 0 : temp;
                    if (cursor == lastUpdateCursor)
                    {
                        keepUp = true;
                    }
                    else
                    {
                        keepUp = false;
                    }
                    cursorLock.notifying();
                }

            }

        }
    }


    /**
     * 提供对（线程）等待和运行的控制。
     */
    private class Lock
    {
        public boolean Interrupted = false;

        /**
         * Waits on this Lock's monitor for up to milliseconds, with 0 meaning no limit as in
         * Object.wait; it returns on notify, timeout or spurious wakeup alike, and the caller
         * cannot tell which.
         */
        public void waiting(long milliseconds)
        {
            synchronized (this)
            {
                try
                {
                    wait(milliseconds);
                }
                catch (InterruptedException ex)
                {
                    // Only the generator's own interrupt ends its loop; any thread keeps its flag.
                    Interrupted = Interrupted || Thread.currentThread() == generator;
                    // Restores the interrupt status that wait cleared, so the thread still reads
                    // as interrupted and its next wait throws at once.
                    Thread.currentThread().interrupt();
                }
            }
        }

        public void waiting()
        {
            waiting(0);
        }

        /**
         * Wakes one waiter; the result is always true.
         */
        public boolean notifying()
        {
            synchronized (this)
            {
                notify();
                return true;
            }

        }

        public void notifyingAll()
        {
            synchronized (this)
            {
                notifyAll();
            }
        }
    }
}
