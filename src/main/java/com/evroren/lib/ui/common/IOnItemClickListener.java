/*
 * Single-method callback that receives the clicked item as an untyped Object.
 */
package com.evroren.lib.ui.common;

public interface IOnItemClickListener {
    public void onItemClick(Object obj);
}
