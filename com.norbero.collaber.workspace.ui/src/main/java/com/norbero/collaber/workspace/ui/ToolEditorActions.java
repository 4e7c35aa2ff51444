package com.norbero.collaber.workspace.ui;

import java.util.HashMap;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * The actions of a tool editor by id, shared by BasicToolEditor and BasicToolFormEditor. An action
 * with a definition id gets its command handler activated on the editor's site, so the key
 * bindings of the contexts the editors activate reach it.
 */
public class ToolEditorActions {

	private HashMap<String, IAction> actions = new HashMap<String, IAction>();
	private HashMap<String, IHandlerActivation> activations = new HashMap<String, IHandlerActivation>();

	/**
	 * An id's old handler is always deactivated before it is replaced, so one id never has two
	 * active handlers. With a null site the action is stored but gets no handler.
	 */
	public void setAction(IWorkbenchPartSite site, String actionId, IAction action) {
		IHandlerService service = site == null ? null : site
				.getService(IHandlerService.class);
		IHandlerActivation old = activations.remove(actionId);
		if (old != null && service != null) {
			service.deactivateHandler(old);
		}
		if (action == null) {
			actions.remove(actionId);
			return;
		}
		actions.put(actionId, action);
		// An action with no definition id is only stored for getAction and gets no key binding.
		if (action.getActionDefinitionId() != null && service != null) {
			activations.put(actionId, service.activateHandler(
					action.getActionDefinitionId(), new ActionHandler(action)));
		}
	}

	public IAction getAction(String actionId) {
		return actions.get(actionId);
	}

	public void dispose(IWorkbenchPartSite site) {
		IHandlerService service = site == null ? null : site
				.getService(IHandlerService.class);
		if (service != null) {
			// Without a handler service the activations are dropped and not deactivated.
			service.deactivateHandlers(activations.values());
		}
		activations.clear();
		actions.clear();
	}
}
