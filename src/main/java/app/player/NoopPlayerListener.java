package app.player;

import java.util.List;

import u3.p_2;

import z1.i1_2;
import z1.j1_2;
import z1.o_2;
import z1.v0_2;
import z1.w0_2;
import z1.y1_2;

/**
 * Listener with every callback left empty, for a registration that should react to nothing.
 */
public final class NoopPlayerListener implements j1_2.c_2 {
    @Override
    public void A(i1_2 parameters) {
    }

    @Override
    public void F(boolean value) {
    }

    @Override
    public void I(int value, boolean flag) {
    }

    @Override
    public void L(int state) {
    }

    @Override
    public void N(boolean value) {
    }

    @Override
    public void P(y1_2 info) {
    }

    @Override
    public void U(int value, boolean flag) {
    }

    @Override
    public void V(int value) {
    }

    @Override
    public void W(v0_2 mediaItem, int value) {
    }

    @Override
    public void X(int value) {
    }

    @Override
    public void Y(int value, j1_2.d_2 oldPosition, j1_2.d_2 newPosition) {
    }

    @Override
    public void Z(j1_2.a_2 commands) {
    }

    @Override
    public void c(p_2 size) {
    }

    @Override
    public void c0(int value, boolean flag) {
    }

    @Override
    public void f0(w0_2 metadata) {
    }

    @Override
    public void h() {
    }

    @Override
    public void i0(o_2 info) {
    }

    @Override
    public void j0(j1_2.b_2 events) {
    }

    @Override
    public void k0(int first, int second) {
    }

    @Override
    public void m(r2.a_2 metadata) {
    }

    @Override
    public void m0(z1.p_2 error) {
    }

    @Override
    public void n() {
    }

    @Override
    public void n0(z1.p_2 error) {
    }

    @Override
    public void o0(boolean value) {
    }

    @Override
    public void p() {
    }

    @Override
    public void q(boolean value) {
    }

    @Override
    public void s(List items) {
    }

    @Override
    public void u() {
    }

    @Override
    public void x(g3.c_2 cues) {
    }

    @Override
    public void z(int value) {
    }
}
