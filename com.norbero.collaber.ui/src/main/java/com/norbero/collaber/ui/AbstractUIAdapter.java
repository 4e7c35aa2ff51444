/*
 * Base for collaber UI adapters that answers every capability query with false or null and makes
 * every action a no-op, on top of the workbench adapter's defaults. A subclass overrides a check
 * together with its matching action, such as canDelete with delete or openable with open, so a
 * caller that asks first never reaches an empty action.
 */
package com.norbero.collaber.ui;

import com.norbero.collaber.core.IMember;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.model.WorkbenchAdapter;

public abstract class AbstractUIAdapter extends WorkbenchAdapter implements
                ICollaberUIAdapter {
        /**
         * Scheme prefix available to subclasses that build element links; this base builds none.
         */
        public static final String LINK_PROTOCOL="collaber://";

        @Override
        public boolean canBeLinked(Object element) {
                return false;
        }

        @Override
        public String getLink(Object element) {
                return null;
        }

        @Override
        public void paste(Object src, Object dst) {

        }

        @Override
        public boolean canGoInto(Object element) {
                return false;
        }

        /**
         * Ignores the new name; an override here belongs with an override of canRename.
         */
        @Override
        public void setName(Object obj, String name) {
        }

        @Override
        public void open(IWorkbenchPart part, Object obj) {
        }

        @Override
        public boolean openable(Object obj) {
                return false;
        }

        @Override
        public void doDropFiles(Object target, DropTargetEvent event,
                        String[] selection) {

        }

        /**
         * Leaves the event's fields untouched, so this base does not change the drop operation.
         */
        @Override
        public void validateDropFiles(Object target, DropTargetEvent event) {

        }

        @Override
        public void doDrop(Object target, DropTargetEvent event,
                        ISelection selection) {

        }

        @Override
        public void validateDrop(Object target, DropTargetEvent event,
                        ISelection selection) {

        }

        @Override
        public String getStatusBarString(Object element) {
                return null;
        }

        @Override
        public boolean canDelete(Object obj) {
                return false;
        }

        @Override
        public boolean canRename(Object obj) {
                return false;
        }

        @Override
        public boolean canCopy(Object obj) {
                return false;
        }

        @Override
        public boolean canPaste(Object src, Object dst) {
                return false;
        }

        /**
         * No principal member is known for any element at this level.
         */
        @Override
        public IMember getPrincipal(Object obj) {
                return null;
        }

        @Override
        public void delete(IWorkbenchSite site, Object obj) {
                
        }

}
