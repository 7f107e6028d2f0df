package net.calvevan.lumberjack4logs.actions;

/**
 * Shows the readme document.
 */
public class ReadmeAction extends DocumentAction
{
	/** ID for serialized forms . */
	private static final long serialVersionUID = 1L;

	public ReadmeAction()
	{
		super("Readme", "readme.html");
	}
}
