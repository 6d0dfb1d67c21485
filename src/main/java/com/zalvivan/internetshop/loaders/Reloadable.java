package com.zalvivan.internetshop.loaders;

/**
 * Интерфейс для повторной загрузки данных
 */
public interface Reloadable
{
    /**
     * Повторная загрузка данных
     */
    void reload();
}
