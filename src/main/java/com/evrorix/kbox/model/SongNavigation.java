/*
 * Keeps the paging, scroll and filter state of a song list. Fields that start at -1 (show, total,
 * scrollPosition, categoryId, artistId) are tested by the has* methods, so -1 means unset; show
 * and total stay -1 until their setters are called. The constructor clears the subscription flag,
 * filters and query, then calls reset(). reset() restarts paging at page 0 and leaves filters and
 * query as they are.
 */
package com.evrorix.kbox.model;

public class SongNavigation {
	
	private int page;
	private int show = -1;
	private int total = -1;
	private boolean hasMore;
	
	private boolean hasSubscription;
	private long scrollPosition;
	private long categoryId;
	private long artistId;
	private boolean showFavorites;
	private String query;
	
	
    public SongNavigation() {
		super();
		this.setHasSubscription(false);
		this.artistId = -1;
		this.categoryId = -1;
		this.showFavorites = false;
		// Starts with an empty string rather than null, so getQuery is non-null unless setQuery is
		// given null.
		this.query = new String();
		this.reset();
	}

    /**
     * Sets the search text to an empty string; filters and paging are untouched.
     */
    public void resetQuery() {
    	String emptyQuery = new String();
		this.setQuery(emptyQuery);
    }

    /**
     * Sets the scroll position to -1, which reads as none; show, total and every filter keep their
     * values.
     */
    public void reset() {
        this.setScrollPosition(-1);
        this.setPage(0);
        this.setHasMore(false);
    }
    

    public boolean hasScrollPosition() {
        return (this.getScrollPosition() != -1);
    }
    /**
     * False both for the unset total of -1 and for a total of 0.
     */
    public boolean hasElements() {
        return (this.getTotal() > 0);
    }
    public boolean inFirstPage() {
        return (this.getPage() == 0);
    }
    
        
    /**
     * Builds a one-line dump of the fields; hasSubscription is not included.
     */
    @Override
    public String toString() {
    	String result = new String();
    	
    	result += "SongNavigation(";
    	result += "page=" + this.page + ", ";
    	result += "show=" + this.show + ", ";
    	result += "total=" + this.total + ", ";
    	result += "scrollPosition=" + this.scrollPosition + ", ";
    	result += "categoryId=" + this.categoryId + ", ";
    	result += "artistId=" + this.artistId + ", ";
    	result += "showFavorites=" + this.showFavorites + ", ";
    	result += "query=" + this.query + ", ";
    	result += "hasMore=" + this.hasMore;
    	result += ")";
    	
    	return result;
    }
    
    public boolean hasCategory() {
        return (this.getCategoryId() != -1);
    }

	public boolean hasArtist() {
        return (this.getArtistId() != -1);
    }
    
    
    
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getShow() {
		return show;
	}

	public void setShow(int show) {
		this.show = show;
	}

	public int getTotal() {
		return total;
	}

	public boolean hasSubscription() {
		return hasSubscription;
	}

	public void setHasSubscription(boolean hasSubscription) {
		this.hasSubscription = hasSubscription;
	}
	
	
	public void setTotal(int total) {
		this.total = total;
	}

	public long getScrollPosition() {
		return scrollPosition;
	}

	public void setScrollPosition(long scrollPosition) {
		this.scrollPosition = scrollPosition;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public long getArtistId() {
		return artistId;
	}

	public void setArtistId(long artistId) {
		this.artistId = artistId;
	}

	public boolean getShowFavorites() {
		return showFavorites;
	}

	public void setShowFavorites(boolean showFavorites) {
		this.showFavorites = showFavorites;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}
	
	public boolean hasMore() {
		return this.hasMore;
	}
	
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
}
