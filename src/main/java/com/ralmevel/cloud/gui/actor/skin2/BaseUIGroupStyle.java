package com.ralmevel.cloud.gui.actor.skin2;

/**
 * Стиль для GUI Groups не требующих специфических настроек*/
public class BaseUIGroupStyle extends BaseGroupStyle{

}
