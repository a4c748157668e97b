/*
 * Walks a sequence of q5 widgets along one axis, starting at a, and tallies them into public
 * fields. The axis o selects the anchor pair at N[2o] and N[2o+1]. Each step moves to the widget
 * that N[2o+1] targets, but only if that widget's N[2o] targets back. Along the way it links the
 * visited widgets forward through l0 and links the counted MATCH_CONSTRAINT widgets through k0.
 * a() runs b() at most once, so the counters, which b() only adds to, are filled a single time.
 */
package unnamed;

import java.util.ArrayList;

public class ChainHead {
    public q5 b_3;
    public q5 c;
    public q5 d;
    public q5 e;
    public q5 f;
    public q5 g;
    public ArrayList<q5> h;
    public int i;
    public int j;
    public int l;
    public int m;
    public int n;
    public boolean q;
    public boolean r;
    public boolean s;
    public boolean t;
    /**
     * Sum of the positive j0 weights along the axis; zero and negative weights add nothing.
     */
    public float k = 0.0F;
    public boolean p = false;
    public q5 a;
    public int o;

    public ChainHead(q5 a, int o, boolean p) {
        this.a = a;
        this.o = o;
        this.p = p;
    }

    /**
     * True only when S() is not 8, the widget's Q entry for this axis is MATCH_CONSTRAINT, and its
     * p entry is 0 or 3.
     */
    public static boolean c(q5 widget, int orientation) {
        if (widget.S() == 8) {
            return false;
        } else if (widget.Q[orientation] != q5.b.MATCH_CONSTRAINT) {
            return false;
        } else {
            return widget.p[orientation] == 0 || widget.p[orientation] == 3;
        }
    }

    /**
     * The t flag makes repeat calls harmless; running b() again would double every counter.
     */
    public void a() {
        if (!this.t) {
            this.b();
        }

        this.t = true;
    }

    public final void b() {
        // For o = 1 this selects anchors N[2] and N[3]; for o = 0 it selects N[0] and N[1].
        int anchorIndex = this.o * 2;
        q5 widget = this.a;
        q5 previous = widget;
        boolean done = false;

        while (!done) {
            // i counts every widget visited, including those skipped for S() returning 8, whereas
            // l counts only the widgets that are not skipped.
            ++this.i;
            q5 next = null;
            // Clears this axis's forward links before they are rebuilt below.
            widget.l0[this.o] = null;
            widget.k0[this.o] = null;
            if (widget.S() != 8) {
                ++this.l;
                if (widget.u(this.o) != q5.b.MATCH_CONSTRAINT) {
                    this.m += widget.E(this.o);
                }

                // For three counted widgets, each with E() of 10 and anchor f() values of 2 and 3,
                // m reaches 45 and n reaches 15. After the outer anchors are subtracted below, m
                // ends at 40.
                this.m += widget.N[anchorIndex].f();
                this.m += widget.N[anchorIndex + 1].f();
                this.n += widget.N[anchorIndex].f();
                this.n += widget.N[anchorIndex + 1].f();
                if (this.b_3 == null) {
                    this.b_3 = widget;
                }

                this.d = widget;
                if (widget.Q[this.o] == q5.b.MATCH_CONSTRAINT) {
                    // j counts p values 0, 2 and 3, but only 0 and 3 can pass c() and enter list
                    // h.
                    if (widget.p[this.o] == 0 || widget.p[this.o] == 3 || widget.p[this.o] == 2) {
                        ++this.j;
                        float weight = widget.j0[this.o];
                        if (weight > 0.0F) {
                            this.k += widget.j0[this.o];
                        }

                        if (c(widget, this.o)) {
                            // A negative weight sets q and any other weight sets r, so s is true
                            // only when both kinds occur.
                            if (weight < 0.0F) {
                                this.q = true;
                            } else {
                                this.r = true;
                            }

                            if (this.h == null) {
                                this.h = new ArrayList<>();
                            }

                            this.h.add(widget);
                        }

                        if (this.f == null) {
                            this.f = widget;
                        }

                        // Consecutive counted MATCH_CONSTRAINT widgets are linked through k0,
                        // giving a forward list from f to g.
                        if (this.g != null) {
                            this.g.k0[this.o] = widget;
                        }

                        this.g = widget;
                    }

                    // These reads have no effect on the result
                    if (this.o == 0) {
                        if (widget.n == 0 && widget.q == 0) {
                            int value = widget.r;
                        }
                    } else if (widget.o == 0 && widget.t == 0) {
                        int value = widget.u;
                    }

                    float scalar = widget.U;
                    int sign = scalar > 0.0F ? 1 : scalar == 0.0F ? 0 : -1;
                }
            }

            // On the first pass previous is the start widget itself, so no self-link is written.
            if (previous != widget) {
                previous.l0[this.o] = widget;
            }

            // The chain continues when the next widget's opposite anchor points back at this one
            p5 target = widget.N[anchorIndex + 1].f;
            if (target != null) {
                q5 candidate = target.d;
                if (candidate.N[anchorIndex].f != null && candidate.N[anchorIndex].f.d == widget) {
                    next = candidate;
                }
            }

            // With no mutually linked neighbor, the walk stops here and field c is set to this
            // last widget.
            if (next == null) {
                next = widget;
                done = true;
            }

            previous = widget;
            widget = next;
        }

        // Removes the start-side anchor of the first counted widget and the end-side anchor of the
        // last, so m keeps only the inner anchor values.
        if (this.b_3 != null) {
            this.m -= this.b_3.N[anchorIndex].f();
        }

        if (this.d != null) {
            this.m -= this.d.N[anchorIndex + 1].f();
        }

        this.c = widget;
        // e is the last widget only for axis 0 with p set; otherwise it is the start widget a.
        if (this.o == 0 && this.p) {
            this.e = widget;
        } else {
            this.e = this.a;
        }

        this.s = this.r && this.q;
    }
}
