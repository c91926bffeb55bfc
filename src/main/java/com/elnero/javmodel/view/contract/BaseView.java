/*
 * Method-less marker type that every view contract and BaseFragment's view parameter extend.
 */
package com.elnero.javmodel.view.contract;

public interface BaseView {
}
