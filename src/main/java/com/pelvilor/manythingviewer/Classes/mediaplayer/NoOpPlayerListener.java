package com.pelvilor.manythingviewer.Classes.mediaplayer;

import g3.c_2;

import java.util.List;

import u3.p_2;

import z1.i1_2;
import z1.j1_2;
import z1.o_2;
import z1.v0_2;
import z1.w0_2;
import z1.y1_2;

/**
 * Implements every callback as an empty method. Extend it or override single methods when only a
 * few events matter.
 */
public final class NoOpPlayerListener implements j1_2.c_2 {
    @Override public final void U(int playWhenReady, boolean playing) {}
    @Override public final void x(c_2 cues) {}
    @Override public final void c(p_2 videoSize) {}
    @Override public final void Z(j1_2.a_2 events) {}
    @Override public final void o0(boolean b) {}
    @Override public final void z(int repeatMode) {}
    @Override public final void q(boolean shuffleModeEnabled) {}
    @Override public final void n0(z1.p_2 mediaMetadata) {}
    @Override public final void k0(int width, int height) {}
    @Override public final void N(boolean isLoading) {}
    @Override public final void n() {}
    @Override public final void L(int state) {}
    @Override public final void F(boolean playWhenReady) {}
    @Override public final void A(i1_2 error) {}
    @Override public final void I(int playbackState, boolean playWhenReady) {}
    @Override public final void P(y1_2 playbackParameters) {}
    @Override public final void V(int reason) {}
    @Override public final void X(int reason) {}
    @Override public final void f0(w0_2 tracks) {}
    @Override public final void i0(o_2 mediaPlaybackException) {}
    @Override public final void j0(j1_2.b_2 eventTime) {}
    @Override public final void Y(int positionDiscontinuityReason, j1_2.d_2 oldPosition, j1_2.d_2 newPosition) {}
    @Override public final void m0(z1.p_2 mediaMetaData) {}
    @Override public final void h() {}
    @Override public final void W(v0_2 mediaItem, int reason) {}
    @Override public final void c0(int state, boolean b) {}
    @Override public final void u() {}
    @Override public final void m(r2.a_2 metadata) {}
    @Override public final void p() {}
    @Override public final void s(List listTrackSelections) {}
}
