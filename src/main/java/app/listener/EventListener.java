package app.listener;

import com.path.android.jobqueue.Job;

public interface EventListener {

    /**
     * Receives one queue Job; each implementation decides the handling and returns nothing.
     */
    void handle(Job job);

}
