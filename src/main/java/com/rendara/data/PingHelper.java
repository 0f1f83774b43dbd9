/*
 * Hands one result string from a worker to a reader. A capacity-one queue keeps at most one tip.
 * getQueue polls until isRunning is false, then takes any waiting tip and marks isHandled. release
 * stops the polling, cancels the stored Future and drops the queue, after which both queue methods
 * do nothing.
 */
package com.rendara.data;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

public class PingHelper {
    /**
     * Capacity one means a second setQueue is ignored until getQueue takes the first tip.
     */
    private LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>(1);
    /**
     * Volatile so the polling loop in getQueue, running on another thread, sees setRunning(false)
     * or release.
     */
    private volatile boolean isRunning;
    private boolean isHandled;
    private Future<?> task;

    private int lossPkgNum;
    private String host;

    public String getQueue() {
        // A local copy keeps this call working even if release nulls the field partway through.
        LinkedBlockingQueue<String> queue = this.queue;
        if (queue == null) return "";
        try {

            // Checks every 500 ms and never returns while isRunning stays true.
            while (isRunning) {
                Thread.sleep(500);
            }
            String tips = "";
            // Skipping take on an empty queue avoids blocking forever when no tip was stored; the
            // result is then "".
            if (!queue.isEmpty()) {
                tips = queue.take();
            }
            // Set even when no tip was found, so isHandled means the wait finished, not that a tip
            // arrived.
            isHandled = true;
            return tips;
        } catch (InterruptedException e) {
            // On interrupt the method returns "" and leaves isHandled unchanged.
            e.printStackTrace();
        }
        return "";
    }

    public void release() {
        this.isRunning = false;
        if (task != null) {
            // Passing true interrupts the task if it is running.
            task.cancel(true);
        }
        this.queue = null;
    }

    public void setQueue(String tips) {
        // Checking isEmpty first keeps only the first tip since the last take.
        if (queue != null && queue.isEmpty()) {
            try {
                queue.put(tips);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public Future<?> getTask() {
        return task;
    }

    public void setTask(Future<?> task) {
        this.task = task;
    }

    public String getHost() {
        return host;
    }

    public int getLossPkgNum() {
        return lossPkgNum;
    }

    public boolean isHandled() {
        return isHandled;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLossPkgNum(int lossPkgNum) {
        this.lossPkgNum = lossPkgNum;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }
}
