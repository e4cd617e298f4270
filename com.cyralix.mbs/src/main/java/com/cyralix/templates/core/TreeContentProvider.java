package com.cyralix.templates.core;

import com.cyralix.venustool.mcuxmlinfo.IMcuTree;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Gives the MCU tree to a tree viewer: the input is the list of groups.
 */
public class TreeContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {
		return ((List<?>) inputElement).toArray();
	}

	public Object[] getChildren(Object parentElement) {
		return ((IMcuTree) parentElement).getChildren().toArray();
	}

	public Object getParent(Object element) {
		return ((IMcuTree) element).getParent();
	}

	public boolean hasChildren(Object element) {
		return !((IMcuTree) element).getChildren().isEmpty();
	}
}
