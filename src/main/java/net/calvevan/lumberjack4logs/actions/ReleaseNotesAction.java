package net.calvevan.lumberjack4logs.actions;

/**
 * Shows the release notes document.
 */
public class ReleaseNotesAction extends DocumentAction
{
	/** ID for serialized forms . */
	private static final long serialVersionUID = 1L;

	public ReleaseNotesAction()
	{
		super("Release Notes", "release_notes.html");
	}
}
