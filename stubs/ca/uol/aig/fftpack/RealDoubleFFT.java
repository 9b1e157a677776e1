/*
 * Stand-in for FFTPACK's RealDoubleFFT (ca.uol.aig.fftpack), which no registry serves here: a
 * small working replacement with only the members this app calls. JTransforms does the transform.
 */
package ca.uol.aig.fftpack;

import org.jtransforms.fft.DoubleFFT_1D;

/**
 * Forward real FFT of n points, in place, in FFTPACK's layout:
 * x[0] = Re[0]; x[2k-1] = Re[k], x[2k] = Im[k] for 0 < k < n/2 (k <= (n-1)/2 when n is odd);
 * x[n-1] = Re[n/2] when n is even. X[k] = sum_j x[j] * e^(-2*pi*i*j*k/n), unscaled.
 */
public class RealDoubleFFT {
    private final int n;
    private final DoubleFFT_1D fft;
    private final double[] work;

    public RealDoubleFFT(int n) {
        this.n = n;
        fft = new DoubleFFT_1D(n);
        work = new double[n];
    }

    public void ft(double[] x) {
        // JTransforms' layout: a[2k] = Re[k], a[2k+1] = Im[k] for 0 < k < n/2, a[1] = Re[n/2]
        // (even n) or Im[(n-1)/2] (odd n, whose Re[(n-1)/2] is a[n-1]).
        System.arraycopy(x, 0, work, 0, n);
        fft.realForward(work);
        x[0] = work[0];
        for (int k = 1; 2 * k < n; k++) {
            boolean lastOfOdd = 2 * k == n - 1;
            x[2 * k - 1] = lastOfOdd ? work[n - 1] : work[2 * k];
            x[2 * k] = lastOfOdd ? work[1] : work[2 * k + 1];
        }
        if (n % 2 == 0) {
            x[n - 1] = work[1];
        }
    }
}
