package com.vivo.transfer;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** A transfer screen's page that runs its work in tasks it can cancel. */
public abstract class BaseFragment extends Fragment {
    protected List asyncTasks = new ArrayList();

    protected abstract void init();

    protected abstract void initViews();

    protected abstract void initEvents();

    protected abstract void cancelTasks();

    /** Each started task is kept so that cancelTasks can stop it. */
    protected void executeTask(AsyncTask task) {
        asyncTasks.add(task.execute(new Void[0]));
    }
}
