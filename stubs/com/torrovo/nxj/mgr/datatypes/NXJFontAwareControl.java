// Stand-in for the product runtime class NXJFontAwareControl, written for this build: only what generated code calls.
package com.torrovo.nxj.mgr.datatypes;

import com.torrovo.nxj.mgr.NXJContainer;
import com.torrovo.nxj.mgr.NXJDataView;

/**
 * What every screen control and field offers: generated code sets the layout properties through
 * the declared NXJ<X>Control or Nullable<X>Field type. The stand-in ignores the property values.
 */
public interface NXJFontAwareControl {
    String getName();

    NXJContainer getContainer();

    default NXJDataView getContainingDataView() {
	NXJContainer container = getContainer();
	return container == null ? null : container.getContainingDataView();
    }

    default void us$setMultiValued(boolean value) {
    }

    default void setVisible(boolean value) {
    }

    default void setStyleClass(String value) {
    }

    default void us$setCandidateTargetColumnName(String value) {
    }

    default void setValueRetrievedDuringFetch(boolean value) {
    }

    default void setExplicitSearchMode(int value) {
    }

    default void setZoomFormConsistencyMode(int value) {
    }

    default void setZoomActiveMode(int value) {
    }

    default void setForegroundColor(String value) {
    }

    default void setBackgroundColor(String value) {
    }

    default void setFontFamily(String value) {
    }

    default void setFontSize(String value) {
    }

    default void us$setFontStyle(String value) {
    }

    default void us$setFontWeight(String value) {
    }

    default void setAllowedMimeTypes(String value) {
    }

    default void setSizeLimit(String value) {
    }

    default void setStorageVariable(String value) {
    }

    default void setCommandParameter(String value) {
    }

    default void setDoubleClickCommandParameter(String value) {
    }

    default void us$setTreeContent(String value) {
    }

    default void setShowSelection(boolean value) {
    }

    default void us$hasOnSelect(boolean value) {
    }

    default void us$hasOnExpand(boolean value) {
    }

    default void us$setMenuContent(String value) {
    }

    default void setWidth(int value) {
    }

    default void setHeight(int value) {
    }
}
