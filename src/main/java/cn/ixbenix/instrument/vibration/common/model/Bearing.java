/*
 * Plain record for one bearing type: an id, a model string, the inner-ring, outer-ring,
 * rolling-element and cage characteristic frequencies, and a creation time, each read and written
 * through a getter and setter.
 */
package cn.ixbenix.instrument.vibration.common.model;

import java.util.Date;

//  轴承
public class Bearing implements Cloneable {
	private int id; //主键
	private String model; //轴承型号
	private float innerFeatureFreq; //内圈特征频率
	private float outerFeatureFreq; //外圈特征频率
	private float rollerFeatureFreq; //滚动体特征频率
	private float cageFeatureFreq; //保持架特征频率
	/**
	 * The Date is stored and returned by reference, so a caller that later changes it also changes
	 * this record.
	 */
	private Date createTime;//创建时间
	
	public float getCageFeatureFreq() {
		return cageFeatureFreq;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public int getId() {
		return id;
	}
	public float getInnerFeatureFreq() {
		return innerFeatureFreq;
	}
	public String getModel() {
		return model;
	}
	public float getOuterFeatureFreq() {
		return outerFeatureFreq;
	}
	public float getRollerFeatureFreq() {
		return rollerFeatureFreq;
	}
	public void setCageFeatureFreq(float cageFeatureFreq) {
		this.cageFeatureFreq = cageFeatureFreq;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setInnerFeatureFreq(float innerFeatureFreq) {
		this.innerFeatureFreq = innerFeatureFreq;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public void setOuterFeatureFreq(float outerFeatureFreq) {
		this.outerFeatureFreq = outerFeatureFreq;
	}
	public void setRollerFeatureFreq(float rollerFeatureFreq) {
		this.rollerFeatureFreq = rollerFeatureFreq;
	}
}
