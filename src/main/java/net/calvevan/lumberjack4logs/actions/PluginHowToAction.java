package net.calvevan.lumberjack4logs.actions;

/**
 * Shows the plugin howto document.
 */
public class PluginHowToAction extends DocumentAction
{
	/** ID for serialized forms . */
	private static final long serialVersionUID = 1L;

	public PluginHowToAction()
	{
		super("Plugin HowTo", "plugin_howto.html");
	}
}
