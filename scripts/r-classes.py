#!/usr/bin/env python3
"""Writes one slim R class per AAR package: only the AAR's own symbols (its R.txt), with the ids that
aapt gave the app. Styleables are rebuilt from their children, sorted by attribute id; framework
attributes that aapt does not know (android:lStar) take their ids from android-all.
Usage: r-classes.py APP_R_TXT FRAMEWORK_ATTRS AARS_DIR SRC_DIR OUT_DIR"""
import os, re, sys

app_r, fw_file, aars, src, out = sys.argv[1:6]
ids = {}
for line in open(app_r):
    p = line.split()
    if p[0] == "int" and p[1] != "styleable":
        ids[(p[1], p[2])] = int(p[3], 16)
framework = {}
for line in open(fw_file):
    name, value = line.split()
    framework[name] = int(value)

done = set()
for name in sorted(os.listdir(aars)):
    d = os.path.join(aars, name)
    rtxt, manifest = os.path.join(d, "R.txt"), os.path.join(d, "AndroidManifest.xml")
    if not os.path.exists(rtxt) or not os.path.exists(manifest):
        continue
    pkg = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    path = pkg.replace(".", "/")
    if pkg in done or os.path.exists(os.path.join(src, path, "R.java")):
        continue
    done.add(pkg)
    types, styleables = {}, {}
    for line in open(rtxt):
        p = line.split()
        if len(p) < 4:
            continue
        if p[0] == "int[]":
            styleables.setdefault(p[2], [])
        elif p[1] == "styleable":
            continue
        elif (p[1], p[2]) in ids:
            types.setdefault(p[1], []).append((p[2], ids[(p[1], p[2])]))
    # children: "int styleable Parent_child N"; the parent is the longest styleable name that prefixes it
    for line in open(rtxt):
        p = line.split()
        if len(p) == 4 and p[0] == "int" and p[1] == "styleable":
            for parent in sorted(styleables, key=len, reverse=True):
                if p[2].startswith(parent + "_"):
                    styleables[parent].append(p[2][len(parent) + 1:])
                    break
    lines = [f"package {pkg};", "", "public final class R {"]
    for t in sorted(set(types) | ({"styleable"} if styleables else set())):
        lines.append(f"  public static final class {t} {{")
        if t == "styleable":
            for parent, children in sorted(styleables.items()):
                attrs = []
                for c in children:
                    if c.startswith("android_"):
                        v = framework.get(c[8:])
                    else:
                        v = ids.get(("attr", c))
                    if v is not None:
                        attrs.append((v, c))
                attrs.sort()
                lines.append(f"    public static int[] {parent} = {{ {', '.join(hex(v) for v, _ in attrs)} }};")
                for i, (_, c) in enumerate(attrs):
                    lines.append(f"    public static int {parent}_{c} = {i};")
        else:
            for n, v in types[t]:
                lines.append(f"    public static int {n} = {hex(v)};")
        lines.append("  }")
    lines.append("}")
    os.makedirs(os.path.join(out, path), exist_ok=True)
    with open(os.path.join(out, path, "R.java"), "w") as f:
        f.write("\n".join(lines) + "\n")
