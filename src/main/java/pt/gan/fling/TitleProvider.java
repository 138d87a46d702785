package pt.gan.fling;

/**
 * The interface for a class that can provide 
 * titles for other items (Based on the position).
 */
public interface TitleProvider {

	/**
	 * Returns the title for the item at the given position in the list.
	 * @param position The position of the item that requires a title
	 * @return The title of the item at the given position in the list
	 */
	public String getTitle(int position);
}
