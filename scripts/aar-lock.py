#!/usr/bin/env python3
"""Dev-time tool: prints the flat, pinned dependency list for pom.xml from scripts/lock-roots.txt.

Walks the poms with Gradle's rules (the highest requested version wins; the type comes from the
pom's <packaging>), fetching missing poms with mvn. Each printed dependency carries a *:* exclusion,
so Maven never walks the poms that name AARs as jars. Usage: python3 scripts/aar-lock.py > lock.xml
"""
import os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

REPO = os.path.expanduser("~/.m2/repository")
HERE = os.path.dirname(os.path.abspath(__file__))


def pom_path(g, a, v):
    return os.path.join(REPO, g.replace(".", "/"), a, v, f"{a}-{v}.pom")


def fetch(coords):
    deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                   f"<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
                   f"</exclusion></exclusions></dependency>" for g, a, v in coords)
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, "pom.xml"), "w") as f:
            f.write(f"<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId>"
                    f"<version>1</version><packaging>pom</packaging><dependencies>{deps}</dependencies></project>")
        subprocess.run(["mvn", "-q", "-B", "-U", "dependency:resolve"], cwd=d, stdout=sys.stderr)


def strip(tag):
    return tag.split("}")[-1]


def child(el, name):
    for c in el:
        if strip(c.tag) == name:
            return c
    return None


def text(el, name, default=None):
    c = child(el, name)
    return c.text.strip() if c is not None and c.text else default


def load(g, a, v):
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        fetch([(g, a, v)])
    root = ET.parse(p).getroot()
    props = {"project.version": v, "project.groupId": g, "version": v}
    managed = {}
    parent = child(root, "parent")
    if parent is not None:
        pg, pa, pv = text(parent, "groupId"), text(parent, "artifactId"), text(parent, "version")
        pprops, pmanaged, _, _ = load(pg, pa, pv)
        props.update(pprops)
        managed.update(pmanaged)
        props["project.parent.version"] = pv
    pr = child(root, "properties")
    if pr is not None:
        for c in pr:
            if c.text:
                props[strip(c.tag)] = c.text.strip()
    props["project.version"] = v

    def sub(s):
        for _ in range(5):
            s = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
        return s

    dm = child(root, "dependencyManagement")
    if dm is not None and child(dm, "dependencies") is not None:
        for d in child(dm, "dependencies"):
            dg, da, dv = sub(text(d, "groupId")), sub(text(d, "artifactId")), sub(text(d, "version", ""))
            if text(d, "scope") == "import":
                managed.update(load(dg, da, dv)[1])
            else:
                managed[(dg, da)] = dv
    deps = []
    ds = child(root, "dependencies")
    if ds is not None:
        for d in ds:
            if text(d, "scope", "compile") not in ("compile", "runtime") or text(d, "optional") == "true":
                continue
            dg, da = sub(text(d, "groupId")), sub(text(d, "artifactId"))
            dv = sub(text(d, "version", "") or managed.get((dg, da), ""))
            deps.append((dg, da, dv.strip("[]").split(",")[0]))
    return props, managed, deps, text(root, "packaging", "jar")


def key(v):
    parts = re.split(r"[.-]", v)
    out = []
    for p in parts:
        if p.isdigit():
            out.append((2, int(p), ""))
        else:
            rank = {"alpha": 0, "beta": 1, "rc": 1}.get(re.sub(r"\d+", "", p.lower()), 3)
            out.append((rank if rank < 3 else 1, 0, p))
    return out + [(1.5, 0, "")]


def main():
    roots = []
    with open(os.path.join(HERE, "lock-roots.txt")) as f:
        for line in f:
            line = line.split("#")[0].strip()
            if line:
                roots.append(tuple(line.split(":")))
    best = {}
    todo = list(roots)
    seen = set()
    while todo:
        missing = [c for c in todo if not os.path.exists(pom_path(*c))]
        if missing:
            fetch(missing)
        nxt = []
        for g, a, v in todo:
            if (g, a, v) in seen or not v:
                continue
            seen.add((g, a, v))
            cur = best.get((g, a))
            if cur is None or key(v) > key(cur[0]):
                _, _, deps, packaging = load(g, a, v)
                best[(g, a)] = (v, packaging)
                nxt.extend(deps)
        todo = nxt
    for (g, a), (v, packaging) in sorted(best.items()):
        if packaging == "pom":
            continue
        typ = "<type>aar</type>" if packaging == "aar" else ""
        print(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{typ}"
              f"<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")


main()
