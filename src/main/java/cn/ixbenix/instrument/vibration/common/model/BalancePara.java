/*
 * Holds the readings of one balancing run: the original vibration and phase, the readings with a
 * trial weight on the left and on the right, a verification reading, and two weight-and-angle
 * results. Every field starts as an empty object holding zeros, so a getter returns a non-null
 * value unless its setter was given null.
 */
package cn.ixbenix.instrument.vibration.common.model;

import java.io.Serializable;

public class BalancePara implements Serializable{

	private static String TAG = "BalancePara";
	private VibrationAndPhase origVP = new VibrationAndPhase(); //原始频率信息
	private VibrationAndPhase lTrailVP = new VibrationAndPhase(); //左配重信息
	private VibrationAndPhase rTrailVP = new VibrationAndPhase(); //右配重信息
	private VibrationAndPhase verifyVP = new VibrationAndPhase(); //验证信息
	private WeightAndAngle trailWA = new WeightAndAngle(); //最佳配重信息	
	private WeightAndAngle realWA = new WeightAndAngle(); //真实配重信息
	
	/**
	 * An inner, non-static class, so code outside BalancePara creates one through an instance, as
	 * para.new VibrationAndPhase(v, p); the same holds for WeightAndAngle.
	 */
	public class VibrationAndPhase implements Serializable{
		private float vibration; //幅值
		private float phase;//相位
		
		public VibrationAndPhase() {	
		};
		
		public VibrationAndPhase(float vibration, float phase) {
			this.vibration = vibration;
			this.phase = phase;
		}

		public float getPhase() {
			return phase;
		}
		
		public float getVibration() {
			return vibration;
		}
		
		public void setPhase(float phase) {
			this.phase = phase;
		}
		
		public void setVibration(float vibration) {
			this.vibration = vibration;
		}
	}
	
	public class WeightAndAngle implements Serializable{
		private float weight; //重量
		private float angle;	//角度
		
		public WeightAndAngle() {	
		};
		
		public WeightAndAngle(float weight, float angle) {
			this.weight = weight;
			this.angle = angle;
		}

		public float getAngle() {
			return angle;
		}
		
		public float getWeight() {
			return weight;
		}
		
		public void setAngle(float angle) {
			this.angle = angle;
		}
		
		public void setWeight(float weight) {
			this.weight = weight;
		}
	}
	
	/**
	 * Getters hand out the held object itself, so setting vibration or phase on it changes this
	 * record in place; verifyVP has no setter, so this is the only way to change it.
	 */
	public VibrationAndPhase getOrigVP() {
		return origVP;
	}
	
	public WeightAndAngle getRealWA() {
		return realWA;
	}

	public WeightAndAngle getTrailWA() {
		return trailWA;
	}
	
	public VibrationAndPhase getVerifyVP() {
		return verifyVP;
	}
	
	public VibrationAndPhase getlTrailVP() {
		return lTrailVP;
	}
	
	public VibrationAndPhase getrTrailVP() {
		return rTrailVP;
	}
	
	public void setOrigVP(VibrationAndPhase origVP) {
		this.origVP = origVP;
	}
	
	public void setRealWA(WeightAndAngle realWA) {
		this.realWA = realWA;
	}
	
	public void setTrailWA(WeightAndAngle trailWA) {
		this.trailWA = trailWA;
	}
	
	public void setlTrailVP(VibrationAndPhase lTrailVP) {
		this.lTrailVP = lTrailVP;
	}
	
	public void setrTrailVP(VibrationAndPhase rTrailVP) {
		this.rTrailVP = rTrailVP;
	}
}
