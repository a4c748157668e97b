/*
 * Abstract base for a run tied to one ConstraintWidget, owning start, end and dimension nodes.
 * addDependency and addBoundedDependency link these nodes to nodes of other runs. getTargetAnchor
 * maps an anchor's side to a node of the target widget's d or e run. resolveBetween measures the
 * span between two anchored nodes, sizes a MATCH_CONSTRAINT dimension through
 * resolveMatchConstraint according to runType, then places start and end. Subclasses supply apply,
 * applyToWidget, clear and supportsWrapComputation.
 */
package unnamed;

public abstract class WidgetRun implements Dependency {
    /**
     * The dimension and end nodes are built at field initialization and start in the constructor,
     * each with this run as owner.
     */
    public f6 dimension = new f6(this);
    public ConstraintWidget.b dimensionBehaviour;
    public l6 group;
    public boolean resolved;
    /**
     * Selects the rule in resolveMatchConstraint: 0, 1, 2 or 3, with any other value leaving the
     * dimension untouched; it starts at 0.
     */
    public int runType;
    public ConstraintWidget widget;
    public DependencyNode start;
    public DependencyNode end = new DependencyNode(this);
    public int groupIndex = 0;
    public Alignment resolutionType = Alignment.NONE;

    public enum Alignment {
        NONE,
        START,
        END,
        CENTER
    }

    /**
     * These dependency hooks do nothing here; subclasses may override them.
     */
    public void onDependencyAdded(Dependency dependency) {
    }

    @Override
    public void a(Dependency dependency) {
    }

    public abstract void apply();

    public abstract void applyToWidget();

    public abstract void clear();

    public void onDependencyResolved(Dependency dependency) {
    }

    public WidgetRun(ConstraintWidget widget) {
        this.start = new DependencyNode(this);
        this.resolved = false;
        this.runType = 0;
        this.widget = widget;
    }

    /**
     * Links two nodes both ways: dependencyNode2 is added to dependencyNode.l, dependencyNode to
     * dependencyNode2.k, and i is stored in dependencyNode.f.
     */
    public final void addDependency(DependencyNode dependencyNode, DependencyNode dependencyNode2, int i) {
        dependencyNode.l.add(dependencyNode2);
        dependencyNode.f = i;
        dependencyNode2.k.add(dependencyNode);
    }

    /**
     * Like addDependency, but the node also takes this run's dimension node into l, stores i in h
     * and bound in i, and registers in bound.k as well as dependencyNode2.k.
     */
    public final void addBoundedDependency(DependencyNode dependencyNode, DependencyNode dependencyNode2, int i, f6 bound) {
        dependencyNode.l.add(dependencyNode2);
        dependencyNode.l.add(this.dimension);
        dependencyNode.h = i;
        dependencyNode.i = bound;
        dependencyNode2.k.add(dependencyNode);
        bound.k.add(dependencyNode);
    }

    /**
     * With i2 of 0, i is raised to at least widget.q, but a positive widget.r replaces that with
     * min(r, i); i2 otherwise uses t and u the same way. For i=50, q=80: r=0 gives 80, r=40 gives
     * 40.
     */
    public final int clampDimension(int i, int i2) {
        if (i2 == 0) {
            ConstraintWidget constraintWidget = this.widget;
            int i3 = constraintWidget.r;
            int iMax = Math.max(constraintWidget.q, i);
            if (i3 > 0) {
                iMax = Math.min(i3, i);
            }
            return iMax != i ? iMax : i;
        }
        ConstraintWidget constraintWidget2 = this.widget;
        int i4 = constraintWidget2.u;
        int iMax2 = Math.max(constraintWidget2.t, i);
        if (i4 > 0) {
            iMax2 = Math.min(i4, i);
        }
        return iMax2 != i ? iMax2 : i;
    }

    public abstract boolean supportsWrapComputation();

    /**
     * Follows the anchor's f target. LEFT and RIGHT give the start and end of the target widget's
     * d run, TOP and BOTTOM those of its e run, and BASELINE the e run's k; no target or any other
     * side gives null.
     */
    public final DependencyNode getTargetAnchor(ConstraintAnchor anchorp) {
        ConstraintAnchor anchor = anchorp.f;
        if (anchor == null) {
            return null;
        }
        ConstraintWidget constraintWidget = anchor.d;
        ConstraintAnchor.b bVar = anchor.e;
        switch (bVar) {
            case LEFT:
                return constraintWidget.d.start;
            case RIGHT:
                return constraintWidget.d.end;
            case TOP:
                return constraintWidget.e.start;
            case BASELINE:
                return constraintWidget.e.k;
            case BOTTOM:
                return constraintWidget.e.end;
            default:
                return null;
        }
    }

    /**
     * Here i picks the run (0 for d, otherwise e) and the side picks the end: LEFT or TOP give
     * start, RIGHT or BOTTOM give end, and anything else gives null.
     */
    public final DependencyNode getTargetAnchorForOrientation(ConstraintAnchor anchorp, int i) {
        ConstraintAnchor anchor = anchorp.f;
        if (anchor == null) {
            return null;
        }
        ConstraintWidget constraintWidget = anchor.d;
        WidgetRun widgetRun = i == 0 ? constraintWidget.d : constraintWidget.e;
        ConstraintAnchor.b bVar = anchorp.f.e;
        switch (bVar) {
            case LEFT:
            case TOP:
                return widgetRun.start;
            case RIGHT:
            case BOTTOM:
                return widgetRun.end;
            default:
                return null;
        }
    }

    public boolean isResolved() {
        return this.resolved;
    }

    /**
     * Returns dimension.g as a long only when dimension.j is set, otherwise 0.
     */
    public long getResolvedDimension() {
        f6 dimensionNode = this.dimension;
        if (dimensionNode.j) {
            return dimensionNode.g;
        }
        return 0L;
    }

    /**
     * Feeds dimension.d according to runType. Type 0 clamps the span i2. Type 1 clamps dimension.m
     * and caps it at i2. Type 2 scales a run of the widget's K() result. Type 3 derives the size
     * from the widget's other run and v().
     */
    public final void resolveMatchConstraint(int i, int i2) {
        int iClampDimension;
        int i3 = this.runType;
        if (i3 != 0) {
            if (i3 == 1) {
                this.dimension.d(Math.min(clampDimension(this.dimension.m, i), i2));
                return;
            }
            if (i3 == 2) {
                ConstraintWidget constraintWidgetK = this.widget.K();
                if (constraintWidgetK != null) {
                    WidgetRun widgetRun = i == 0 ? constraintWidgetK.d : constraintWidgetK.e;
                    if (widgetRun.dimension.j) {
                        ConstraintWidget constraintWidget = this.widget;
                        // The scaled value is rounded by adding 0.5 and truncating: a g of 400
                        // with factor 0.25 gives (int)(100.5) = 100 before clamping. Nothing is
                        // set until that run's dimension.j is set.
                        this.dimension.d(clampDimension((int) ((widgetRun.dimension.g * (i == 0 ? constraintWidget.s : constraintWidget.v)) + 0.5f), i));
                        return;
                    }
                    return;
                }
                return;
            }
            if (i3 != 3) {
                return;
            }
            ConstraintWidget constraintWidget2 = this.widget;
            WidgetRun widgetRun2 = constraintWidget2.d;
            ConstraintWidget.b bVar = widgetRun2.dimensionBehaviour;
            ConstraintWidget.b bVar2 = ConstraintWidget.b.MATCH_CONSTRAINT;
            // This is skipped when both of the widget's runs are MATCH_CONSTRAINT with runType 3.
            if (bVar != bVar2 || widgetRun2.runType != 3 || constraintWidget2.e.dimensionBehaviour != bVar2 || constraintWidget2.e.runType != 3) {
                WidgetRun widgetRun3 = i == 0 ? constraintWidget2.e : constraintWidget2.d;
                if (widgetRun3.dimension.j) {
                    // Example: for other g 200 and v() 1.5, i 0 gives (int)(300.5) = 300, and i 1
                    // gives (int)(133.83) = 133.
                    float fV = constraintWidget2.v();
                    if (i == 1) {
                        iClampDimension = (int) ((widgetRun3.dimension.g / fV) + 0.5f);
                    } else {
                        iClampDimension = (int) ((fV * widgetRun3.dimension.g) + 0.5f);
                    }
                    this.dimension.d(iClampDimension);
                }
            }
        } else {
            this.dimension.d(clampDimension(i2, i));
        }
    }

    /**
     * Only once both target nodes have j set, computes the span between the two anchors, each
     * adjusted by its f() margin, then sets start and end from it.
     */
    public void resolveBetween(Dependency dependency, ConstraintAnchor constraintAnchor, ConstraintAnchor constraintAnchor2, int i) {
        DependencyNode targetAnchor = getTargetAnchor(constraintAnchor);
        DependencyNode targetAnchor2 = getTargetAnchor(constraintAnchor2);
        if (targetAnchor.j && targetAnchor2.j) {
            int iF = targetAnchor.g + constraintAnchor.f();
            int iF2 = targetAnchor2.g - constraintAnchor2.f();
            int i2 = iF2 - iF;
            // An unset MATCH_CONSTRAINT dimension is sized from the span first, so the placement
            // below can use it.
            if (!this.dimension.j && this.dimensionBehaviour == ConstraintWidget.b.MATCH_CONSTRAINT) {
                resolveMatchConstraint(i, i2);
            }
            f6 dimensionNode = this.dimension;
            if (dimensionNode.j) {
                // On an exact fit, start and end take the margin-adjusted anchor positions
                // directly.
                if (dimensionNode.g == i2) {
                    this.start.d(iF);
                    this.end.d(iF2);
                    return;
                }
                ConstraintWidget constraintWidget = this.widget;
                float fY = i == 0 ? constraintWidget.y() : constraintWidget.O();
                // When both anchors resolve to the same node, the raw target positions are used
                // and fY is forced to 0.5.
                if (targetAnchor == targetAnchor2) {
                    iF = targetAnchor.g;
                    iF2 = targetAnchor2.g;
                    fY = 0.5f;
                }
                // Example: iF 10, iF2 110, g 60, fY 0.5 gives (int)(10.5 + 40 * 0.5) = 30 for
                // start.d, and end.d gets start.g plus g.
                int i3 = (int) ((iF + 0.5f) + (((iF2 - iF) - this.dimension.g) * fY));
                this.start.d(i3);
                this.end.d(this.start.g + this.dimension.g);
            }
        }
    }
}
