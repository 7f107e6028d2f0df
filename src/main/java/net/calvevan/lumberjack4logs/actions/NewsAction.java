package net.calvevan.lumberjack4logs.actions;

/**
 * Shows the news document.
 */
public class NewsAction extends DocumentAction
{
	/** ID for serialized forms . */
	private static final long serialVersionUID = 1L;

	public NewsAction()
	{
		super("News", "news.html");
	}
}
