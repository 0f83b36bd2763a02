package com.solnotro.unse;

/**
 * 꿈해몽 선택 리스트항목이 담겨져 있는 Container
 *
 */
public class DreamItem {

	// 번호
	private int idx;
	// 그룹번호
	private int gr_idx;
	/**
	 * Gr_ref comes from the server's "gr_ref" field and is passed on unchanged to the next
	 * DreamList or DreamView screen.
	 */
	private int gr_ref;
	// 타이틀
	private String title;
	
	/**
	 * Title stays null with this constructor, and DreamListAdapter.getView calls trim() on it, so
	 * set a title before the item is shown.
	 */
	public DreamItem(){
	
	}
	
	/**
	 * 항목 내용을 설정한다.
	 * 
	 * @param mIdx 번호
	 * @param mGr_idx 그룹번호
	 * @param mGr_ref 
	 * @param mTitle 타이틀
	 */
	public DreamItem( int mIdx, int mGr_idx, int mGr_ref, String mTitle ){
		
		this.setIdx( mIdx );
		this.setGr_idx( mGr_idx );
		
		this.setGr_ref( mGr_ref );
		this.setTitle( mTitle );
		
		
	}

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public int getGr_idx() {
		return gr_idx;
	}

	public void setGr_idx(int gr_idx) {
		this.gr_idx = gr_idx;
	}

	public int getGr_ref() {
		return gr_ref;
	}

	public void setGr_ref(int gr_ref) {
		this.gr_ref = gr_ref;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
