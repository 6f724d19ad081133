/*
 * Mutable record for one chapter in a book's catalog, with ids, ordering keys, name, source site
 * and type, and charge, payment and cache flags held as ints. Callers fill it through setters and
 * read it back through getters. ReaderController treats a sort of 0 as a chapter without content
 * and passes sort and gSort to the page download task, while CatalogLoader copies the last item's
 * sort and gSort into the book's record.
 */
package com.quarirel.book.model;

public final class BookCatalogItem {

    /**
     * 书的ID
     */
    private int gid;
	/**
	 * 排序的位置
	 */
	private int sequence;
	/**
	 * 节点的id
	 */
	private int nid;
    /**
     * 章节顺序的ID
     */
    private int sort;
    /**
     * Second ordering key, read together with sort when a chapter is fetched or a book's last
     * chapter is recorded.
     */
    private int gSort;
    private String name;
    private int cached;
    private int readed;
    private String curl;
    /**
     * 站点名称
     */
    private String site;
    private String type;
    /**
     * 是否收费
     */
    private int charged;
    /**
     * 是否已支付
     */
    private int paid;
    private int accelerated;
	
	/**
	 * Written only through setTime and shown by toString; no getter exposes it.
	 */
	private long time;

	public final int getNid() {
		return nid;
	}

	public final void setNid(int nid) {
		this.nid = nid;
	}

	public final void setTime(long time) {
		this.time = time;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final int getGid() {
		return gid;
	}

	public final void setGid(int gid) {
		this.gid = gid;
	}

	public final void setCurl(String curl) {
		this.curl = curl;
	}

	public final int getSort() {
		return sort;
	}

	public final void setSort(int sort) {
		this.sort = sort;
	}

	public final void setSite(String site) {
		this.site = site;
	}

	public final int getGSort() {
		return gSort;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final void setGSort(int sort) {
		this.gSort = sort;
	}

	public final String getName() {
		return name;
	}

	public final void setCached(int cached) {
		this.cached = cached;
	}

	public final void setReaded(int readed) {
		this.readed = readed;
	}

	/**
	 * Only the exact value 1 counts as cached, so 0, 2 and negative values all read as false.
	 */
	public final boolean isCached() {
		return cached==1;
	}

	public final void setSequence(int s) {
		this.sequence = s;
	}

	@Override
	public final String toString() {
		return "BookCatalogItem [gid=" + gid + ", sequence=" + sequence + ", nid=" + nid + ", sort=" + sort + ", gSort=" + gSort
				+ ", name=" + name + ", cached=" + cached + ", readed=" + readed + ", curl=" + curl + ", site=" + site + ", type=" + type
				+ ", charged=" + charged + ", paid=" + paid + ", accelerated=" + accelerated + ", time=" + time + "]";
	}

	/**
	 * As with isCached, only 1 means read.
	 */
	public final boolean isReaded() {
		return readed==1;
	}

	public final int getSequence() {
		return sequence;
	}

	public final void setCharged(int charged) {
		this.charged = charged;
	}

	public final int getCached() {
		return cached;
	}

	public final void setPaid(int paid) {
		this.paid = paid;
	}

	public final String getCurl() {
		return curl;
	}

	public final void setAccelerated(int accelerated) {
		this.accelerated = accelerated;
	}

	/**
	 * Never returns null: an unset site reads as an empty string.
	 */
	public final String getSite() {
		return site==null ? "" : site;
	}

	public final String getType() {
		return type;
	}

	public final int getCharged() {
		return charged;
	}

	public final int getPaid() {
		return paid;
	}

	public final int getAccelerated() {
		return accelerated;
	}

}
