/*
 * Double-precision complex number whose static arithmetic helpers each return a new instance.
 * Angles are in degrees: fromPolar converts degrees to radians and phase converts back. Both use
 * the PI field (3.1415926) rather than Math.PI, so results differ slightly from exact values.
 */
package cn.ixbenix.instrument.vibration.common.sample;

import org.slf4j.LoggerFactory;

public class Complex
{
	public static double PI = 3.1415926;
	public double real;
	public double imag;

	static
	{
		LoggerFactory.getLogger( Complex.class );
	}

	public Complex( double _real, double _imag )
	{
		real = _real;
		imag = _imag;
	}

	/**
	 * Multiplies by the conjugate and divides by |divisor|². For example, (1+2i)/(1+1i) gives tmp
	 * = 2, real = (1+2)/2 = 1.5 and imag = (2-1)/2 = 0.5. A zero divisor yields NaN or infinite
	 * parts.
	 */
	public static Complex divide( Complex dividend, Complex divisor )
	{
		Complex result = new Complex( 0.0D, 0.0D );
		double tmp = divisor.getReal() * divisor.getReal()
				+ divisor.getImag() * divisor.getImag();

		result.setRealImag( ( dividend.getReal() * divisor.getReal() + dividend
				.getImag() * divisor.getImag() ) / tmp, ( dividend.getImag()
				* divisor.getReal() - dividend.getReal() * divisor.getImag() )
				/ tmp );

		return result;
	}

	public static Complex multiply( Complex multiplier, Complex multiplicand )
	{
		Complex result = new Complex( 0.0D, 0.0D );
		result.setRealImag( multiplier.getReal() * multiplicand.getReal()
				- multiplier.getImag() * multiplicand.getImag(), multiplier
				.getReal() * multiplicand.getImag() + multiplier.getImag()
				* multiplicand.getReal() );

		return result;
	}

	public static Complex negate( Complex complex )
	{
		Complex result = new Complex( 0.0D, 0.0D );
		result.setRealImag( -complex.getReal(), -complex.getImag() );
		return result;
	}

	public static Complex fromPolar( double r, double angle )
	{
		Complex result = new Complex( 0.0D, 0.0D );
		result.setRealImag( r * Math.cos( PI * angle / 180.0D ), r
				* Math.sin( angle * PI / 180.0D ) );

		return result;
	}

	/**
	 * Returns the first argument minus the second.
	 */
	public static Complex subtract( Complex subtratrahend, Complex minuend )
	{
		Complex result = new Complex( 0.0D, 0.0D );
		result.setRealImag( subtratrahend.getReal() - minuend.getReal(),
				subtratrahend.getImag() - minuend.getImag() );

		return result;
	}

	/**
	 * Math.atan2 keeps the result between about -180 and 180 degrees.
	 */
	public double phase()
	{
		return Math.atan2( imag, real ) * 180.0D / PI;
	}

	public double getImag()
	{
		return imag;
	}

	public double abs()
	{
		return Math.sqrt( real * real + imag * imag );
	}

	public double getReal()
	{
		return real;
	}

	public void setRealImag( double _real, double _imag )
	{
		real = _real;
		imag = _imag;
	}
}
