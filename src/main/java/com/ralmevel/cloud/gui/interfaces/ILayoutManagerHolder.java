package com.ralmevel.cloud.gui.interfaces;

/*
* any object which has layoutManager.
* */
public interface ILayoutManagerHolder {

    /**
     * Plain setter and getter; obtainLayoutManager is a separate lookup left to each implementer.
     */
    void setLayoutManager(ILayoutManager manager);
    ILayoutManager getLayoutManager();
    ILayoutManager obtainLayoutManager();

}
